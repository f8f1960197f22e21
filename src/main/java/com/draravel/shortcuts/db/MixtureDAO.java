/*
 * Stores and reads rows of the mixture table, each linking a ref_info string and an integer type
 * to a starred flag and a packed tag list. Every read goes through createMixtureInfo, which turns
 * a cursor row into a MixtureInfo, and every tag write goes through StringUtils.pack. Tag lookups
 * first narrow rows with a LIKE on the packed text, then keep only rows whose unpacked tags hold
 * the exact name. updateMixtureInfoTags deletes a row once its tags are empty, so a mixture row
 * lasts only while it carries at least one tag.
 */
package com.draravel.shortcuts.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.core.StringUtils;
import com.draravel.shortcuts.model.MixtureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixtureDAO {

	private SQLiteOpenHelper helper;

	public MixtureDAO(SQLiteOpenHelper helper) {
		super();
		this.helper = helper;
	}

	public List<MixtureInfo> getMixtureInfos() {
		List<MixtureInfo> result = new ArrayList<MixtureInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query("mixture", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			MixtureInfo info = createMixtureInfo(cursor);
			result.add(info);
		}
		cursor.close();
		return result;
	}

	public Map<String, MixtureInfo> getMixtureInfosByTypeAndTag(int type, String tagName) {
		Map<String, MixtureInfo> result = new HashMap<String, MixtureInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();

		// The LIKE is only a coarse text filter. The contains check below drops a row tagged
		// "homework" when the search is for "work", because its unpacked tags do not hold that
		// exact name.
		Cursor cursor = db.query("mixture", null, "type=" + type + " and tags like ?", new String[] { "%" + tagName + "%" }, null, null, null);
		while (cursor.moveToNext()) {
			MixtureInfo info = createMixtureInfo(cursor);
			if (info.tags.contains(tagName)) {
				// The map is keyed by ref_info, so if two matching rows share a ref_info, only the
				// later one is kept.
				result.put(info.ref_info, info);
			}
		}
		cursor.close();
		return result;
	}

	public void addMixtureInfo(MixtureInfo info) {
		ContentValues values = new ContentValues();
		values.put("ref_info", info.ref_info);
		values.put("type", info.type);
		// Starred is stored as 1 or 0, and createMixtureInfo reads it back as true only for 1.
		values.put("starred", info.starred ? 1 : 0);
		values.put("tags", StringUtils.pack(info.tags));

		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert("mixture", "ref_info", values);
	}

	public void addOrUpdateMixtureInfoTag(String ref_info, int type, String tag) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The pair of type and ref_info identifies a row. The first match gets the tag appended
		// and rewritten. A miss inserts a new unstarred row holding only this tag.
		Cursor cursor = db.query("mixture", null, "type=" + type + " and ref_info=?", new String[] { String.valueOf(ref_info) }, null, null, null);
		if (cursor.moveToFirst()) {
			MixtureInfo info = createMixtureInfo(cursor);
			info.tags.add(tag);
			updateMixtureInfoTags(info);
		} else {
			MixtureInfo info = new MixtureInfo();
			info.ref_info = ref_info;
			info.type = type;
			info.tags.add(tag);
			info.starred = false;
			addMixtureInfo(info);
		}
		cursor.close();
	}

	public void deleteMixtureInfo(MixtureInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("mixture", "_id=" + info.id, null);
	}

	private MixtureInfo createMixtureInfo(Cursor cursor) {
		MixtureInfo info = new MixtureInfo();

		info.id = cursor.getInt(cursor.getColumnIndex("_id"));

		info.ref_info = cursor.getString(cursor.getColumnIndex("ref_info"));

		info.type = cursor.getInt(cursor.getColumnIndex("type"));

		int starred = cursor.getInt(cursor.getColumnIndex("starred"));
		info.starred = (starred == 1);

		String tags = cursor.getString(cursor.getColumnIndex("tags"));

		// Null or empty tag text leaves in place the tags collection that the MixtureInfo
		// constructor created.
		if (tags != null && tags.length() > 0) {
			info.tags = StringUtils.unpack(tags);
		}
		return info;
	}

	public void updateMixtureInfoStarred(MixtureInfo mixInfo) {
		ContentValues values = new ContentValues();
		values.put("starred", mixInfo.starred ? 1 : 0);

		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("mixture", values, "_id=" + mixInfo.id, null);

	}

	public void updateMixtureInfoTags(MixtureInfo info) {
		// Removing the last tag deletes the row instead of storing an empty list; MixtureTagDAO
		// reaches this path when it strips a deleted tag from a mixture that had no other tag.
		if (info.tags.size() > 0) {
			ContentValues values = new ContentValues();
			values.put("tags", StringUtils.pack(info.tags));

			SQLiteDatabase db = helper.getWritableDatabase();
			db.update("mixture", values, "_id=" + info.id, null);
		} else {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("mixture", "_id=" + info.id, null);
		}
	}

	public List<MixtureInfo> queryMixtureInfo(String tagName) {
		List<MixtureInfo> infos = new ArrayList<MixtureInfo>();

		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("mixture", null, "tags like ?", new String[] { "%" + tagName + "%" }, null, null, null);

		while (cursor.moveToNext()) {
			MixtureInfo info = createMixtureInfo(cursor);
			// Uses the same exact-name check as getMixtureInfosByTypeAndTag, but across all types
			// and returned as a list.
			if (info.tags.contains(tagName)) {
				infos.add(info);
			}
		}
		cursor.close();

		return infos;
	}

}
