/*
 * Generic access to one tag table, named by the subclass, whose rows hold _id, name, an icon name
 * and an image blob. A Tag's icon field carries either a String icon name or a Bitmap.
 * appendIconInfo writes one of the two columns and clears the other, and createTag reads them back
 * with the image taking precedence. Lookups go by _id, by name for existence checks, or load the
 * whole table into a map keyed by name. Subclasses extend deleteTag and updateTag to keep tagged
 * items consistent.
 */
package com.draravel.shortcuts.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.model.Tag;

import java.util.HashMap;
import java.util.Map;

public abstract class TagDAO<T> {
	/**
	 * This is protected so subclasses can build their item DAOs on the same database helper.
	 */
	protected SQLiteOpenHelper helper;
	private String table;

	public TagDAO(String table, SQLiteOpenHelper helper) {
		super();
		this.table = table;
		this.helper = helper;
	}

	public Map<String, Tag<T>> getTags() {
		Map<String, Tag<T>> tags = new HashMap<String, Tag<T>>();

		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(table, null, null, null, null, null, "name");

		try {
			if (cursor.getCount() == 0) {
				return tags;
			}
			if (cursor.moveToFirst()) {
				do {
					Tag<T> tag = createTag(cursor);
					// Rows arrive sorted by name, so if two rows share a name, the later one
					// replaces the earlier in the map.
					tags.put(tag.name, tag);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		return tags;
	}

	private Tag<T> createTag(Cursor cursor) {
		Tag<T> tag = new Tag<T>();

		tag.id = cursor.getInt(cursor.getColumnIndex("_id"));

		tag.name = cursor.getString(cursor.getColumnIndex("name"));

		String iconName = cursor.getString(cursor.getColumnIndex("icon"));
		if (iconName != null && iconName.length() > 0) {
			tag.icon = iconName;
		}

		// An exception while decoding the image is logged, and the tag keeps its icon name, if it
		// has one.
		try {
			byte[] iconBuffer = cursor.getBlob(cursor.getColumnIndex("image"));
			Bitmap icon = BitmapUtils.getBitmapFromByteArray(iconBuffer);
			if (icon != null) {
				tag.icon = icon;
			}
		} catch (Throwable e) {
			Log.e("com.draravel.shortcuts", "Error loading image: ", e);
		}

		return tag;
	}

	public void addTag(Tag<T> tag) {
		ContentValues values = new ContentValues();
		values.put("name", tag.name);
		appendIconInfo(tag, values);

		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(table, "name", values);
	}

	public void deleteTag(Tag<T> tag) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(table, "_id=" + tag.id, null);
	}

	private void appendIconInfo(Tag<T> tag, ContentValues values) {
		Object iconObject = tag.icon;
		// Writing one column and nulling the other keeps a row from holding both. Without that, a
		// switch from image to icon name would be undone on load by createTag's image precedence.
		if (iconObject instanceof String) {
			String iconName = (String) iconObject;
			values.put("icon", iconName);
			values.put("image", (byte[]) null);
		} else if (iconObject instanceof Bitmap) {
			Bitmap icon = (Bitmap) iconObject;
			values.put("image", BitmapUtils.getBitmapAsByteArray(icon));
			values.put("icon", (String) null);
		} else {
			Log.e("com.draravel.shortcuts", "Can not find icon for tag when save to db: " + tag.name);
		}
	}

	public void updateTag(Tag<T> tag, String oldName) {
		ContentValues values = new ContentValues();

		if (!tag.name.equals(oldName)) {
			values.put("name", tag.name);
		}

		appendIconInfo(tag, values);

		// Values stay empty only when the name is unchanged and the tag has no icon, and then no
		// update is issued.
		if (values.size() > 0) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.update(table, values, "_id=" + tag.id, null);
		}

	}

	public Tag<T> getTag(int id) {
		Tag<T> tag = null;

		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(table, null, "_id=" + id, null, null, null, null);
		try {
			// Returns null when no row has this id.
			if (cursor.moveToNext()) {
				tag = createTag(cursor);
			}
		} finally {
			cursor.close();
		}

		return tag;
	}

	public String getTagName(int id) {
		String tagName = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(table, new String[] { "name" }, "_id=" + id, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				tagName = cursor.getString(cursor.getColumnIndex("name"));
			}
		} finally {
			cursor.close();
		}

		return tagName;
	}

	public boolean checkTagExists(String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// String.valueOf turns a null name into the text "null" rather than passing null as the
		// bind argument.
		Cursor cursor = db.query(table, new String[] { "name" }, "name=?", new String[] { String.valueOf(name) }, null, null, null);
		try {
			return (cursor.getCount() > 0);
		} finally {
			cursor.close();
		}
	}

}
