/*
 * Maps rows of the local apps table to AppInfo objects and back through a shared SQLiteOpenHelper.
 * Every read builds its objects with createAppInfo, which unpacks the tags column with StringUtils
 * and decodes the icon blob. Writes pack tags and encode BitmapDrawable icons the same way. Rows
 * are keyed by their identifier string, except getAppInfoById, which uses _id. Tag queries first
 * narrow rows with SQL LIKE and then keep only exact matches in the unpacked tag list.
 */
package com.draravel.shortcuts.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.StringUtils;
import com.draravel.shortcuts.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDAO {
	
	private SQLiteOpenHelper helper;

	public AppDAO(SQLiteOpenHelper helper) {
		this.helper = helper;
	}
	
	/**
	 * Returns every stored app keyed by identifier; if two rows share an identifier, the row read
	 * last wins. Any error while reading is logged, and the map filled so far is returned.
	 */
	public Map<String, AppInfo> getAppInfos() {
		
		Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
		
		Cursor cursor = helper.getWritableDatabase().query("apps", null, null, null, null, null, "name");
		try {
			if(cursor.getCount() == 0) {
				return appInfos;
			}
			
			while(cursor.moveToNext()) {
				AppInfo app = createAppInfo(cursor);
				appInfos.put(app.identifier, app);
			}
		} catch (Throwable t) {
			Log.e("com.draravel.shortcuts", "Error when retrieving appInfos: ", t);
		} finally {
			cursor.close();
		}
		
		return appInfos;
	}

	/**
	 * The LIKE pattern finds the tag anywhere in the packed column, so searching "Tool" also
	 * returns rows tagged "Tools". The contains check on the unpacked list keeps only exact
	 * matches. Results pass through a HashMap keyed by identifier, so the list does not keep the
	 * query's name order.
	 */
	public List<AppInfo> queryAppInfo(String tag) {
		
		Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
		
		Cursor cursor = helper.getWritableDatabase().query("apps", null, "tags like ?", new String[] { "%" + tag + "%" }, null, null, "name");
		try {
			while(cursor.moveToNext()) {
				AppInfo app = createAppInfo(cursor);
				if(app.tags.contains(tag)) {
					appInfos.put(app.identifier, app);
				}
			}
		} finally {
			cursor.close();
		}
		
		List<AppInfo> apps = new ArrayList<AppInfo>();
		apps.addAll(appInfos.values());
		
		return apps;
	}
	
	/**
	 * Filters the same way as queryAppInfo, but projects only the tags column and builds no
	 * AppInfo objects.
	 */
	public int queryAppInfoCount(String tag) {
		
		int count = 0;
		
		Cursor cursor = helper.getWritableDatabase().query("apps", new String[] { "tags" },
				"tags like ?", new String[] { "%" + tag + "%" }, null, null, "name");
		try {
			if(cursor.getCount() == 0) {
				return count;
			}
			
			if(cursor.moveToFirst()) {
				do {
					String packedTags = cursor.getString(cursor.getColumnIndex("tags"));

					List<String> tags = new ArrayList<String>();
					// NULL or empty tags leave the list empty, so such rows are never counted.
					if (packedTags != null && packedTags.length() > 0) {
						tags = StringUtils.unpack(packedTags);
					}

					if(tags.contains(tag)) {
						count ++;
					}	
				} while(cursor.moveToNext());
			}
			
		} finally {
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Returns null when no row has this identifier; if several rows match, only the first is read.
	 */
	public AppInfo getAppInfo(String identifier) {
		
		AppInfo app = null;
		
		Cursor cursor = helper.getWritableDatabase().query("apps", null, "identifier=?", new String[] { identifier }, null, null, null);
		try {
			if(cursor.getCount() == 0) {
				return app;
			}
			
			cursor.moveToFirst();
			app = createAppInfo(cursor);
		} finally {
			cursor.close();
		}
		
		return app;
	}
	
	public AppInfo getAppInfoById(int id) {
		AppInfo app = null;
		
		Cursor cursor = helper.getWritableDatabase().query("apps", null, "_id=" + id, null, null, null, null);
		try {
			if(cursor.getCount() == 0) {
				return app;
			}
			
			cursor.moveToFirst();
			app = createAppInfo(cursor);
		} finally {
			cursor.close();
		}
		
		return app;
	}

	/**
	 * Rewrites name, version, packed tags and starred on the row matching app.identifier. The
	 * identifier itself is not changed, and nothing is written if no row matches.
	 */
	public void updateAppInfo(AppInfo app) {
		ContentValues values = new ContentValues();
		values.put("name", app.name);
		values.put("versionCode", app.versionCode);
		values.put("tags", StringUtils.pack(app.tags));
		values.put("starred", app.starred ? 1 : 0);
		
		//save icons
		if(app.icon instanceof BitmapDrawable) {
			// For any other drawable type, the stored icon column is left as it was.
			saveIcon(values, (BitmapDrawable)app.icon);
		}
		
		helper.getWritableDatabase().update("apps", values, "identifier=?", new String[] { app.identifier });
	}
	
	/**
	 * Writes only the starred flag, as 1 or 0, and leaves the other columns untouched.
	 */
	public void updateAppStarred(AppInfo app) {
		ContentValues values = new ContentValues();
		values.put("starred", app.starred ? 1 : 0);
		
		helper.getWritableDatabase().update("apps", values, "identifier=?", new String[] { app.identifier });
	}
	/**
	 * Writes only the packed tags; the tag seeding in AppInitDAO and the tag renames and deletions
	 * in AppTagDAO all go through here.
	 */
	public void updateAppTags(AppInfo appInfo) {
		
		ContentValues values = new ContentValues();
		values.put("tags", StringUtils.pack(appInfo.tags));
		helper.getWritableDatabase().update("apps", values, "identifier=?", new String[] { appInfo.identifier });
	}
	
	/**
	 * Inserts only when no row has this identifier yet, so adding an existing app does nothing.
	 * Tags are not written on insert, so the tags column starts unset.
	 */
	public void addAppInfo(AppInfo app) {
		
		if(getAppInfo(app.identifier) != null) {
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("identifier", app.identifier);
		values.put("name", app.name);
		values.put("versionCode", app.versionCode);
		values.put("starred", app.starred ? 1 : 0);
		
		if(app.icon instanceof BitmapDrawable) {
			saveIcon(values, (BitmapDrawable)app.icon);
		}
		
		//check for second time
		if(getAppInfo(app.identifier) != null) {
			return;
		}
		
		// The second argument is the column SQLiteDatabase.insert sets to NULL when values is
		// empty.
		helper.getWritableDatabase().insert("apps", "identifier", values);
	}
	
	/**
	 * Stores the bitmap as the byte array from BitmapUtils; createAppInfo reverses this with
	 * getBitmapFromByteArray.
	 */
	private void saveIcon(ContentValues values, BitmapDrawable icon) {
		values.put("icon", BitmapUtils.getBitmapAsByteArray(icon.getBitmap()));
	}
	
	public void deleteAppInfo(AppInfo appInfo) {
		helper.getWritableDatabase().delete("apps", "identifier=?", new String[] { appInfo.identifier });
	}
	
	/**
	 * Reads the row at the cursor's current position, so the caller must already have moved onto a
	 * row and projected every column read here.
	 */
	private AppInfo createAppInfo(Cursor cursor) {
		AppInfo app = new AppInfo();
		
		app.id = cursor.getInt(cursor.getColumnIndex("_id"));
		app.name = cursor.getString(cursor.getColumnIndex("name"));
		app.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
		app.versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
		int starredVal = cursor.getInt(cursor.getColumnIndex("starred"));
		// Any stored value other than 1 reads as not starred.
		app.starred = (starredVal == 1);
		
		String packedTags = cursor.getString(cursor.getColumnIndex("tags"));
		// For NULL or empty tags, app.tags keeps the default that AppInfo gives it.
		if(packedTags != null && packedTags.length() > 0) {
			app.tags = StringUtils.unpack(packedTags);
		}
		
		//load icon
		try {
			// A bad or undecodable icon blob is logged and leaves app.icon unset, instead of
			// failing the whole row.
			byte[] data = cursor.getBlob(cursor.getColumnIndex("icon"));
			if (data != null) {
				Bitmap bitmap = BitmapUtils.getBitmapFromByteArray(data);
				if (bitmap != null) {
					app.icon = new BitmapDrawable(bitmap);
				}
			}
		} catch (Throwable t) {
			Log.e("com.draravel.shortcuts", "Error loading image: ", t);
		}

		return app;
	}
}
