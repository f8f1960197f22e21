/*
 * Opens the app's SQLite database and defines its schema: onCreate builds every table at the
 * current version, and onUpgrade walks an older file forward one version step at a time. Each item
 * table (apps, bookmarks, contacts, mixture, file) keeps starred as an integer flag defaulting to
 * 0 and tags as text. Apps, bookmarks, contacts, mixture and file each have a matching tags table
 * of name, icon name and image blob.
 */
package com.draravel.shortcuts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class ShortcutsDBHelper extends SQLiteOpenHelper {

	public ShortcutsDBHelper(Context context) {
		super(context, "draravel.shortcuts.db", null, DATABASE_VERSION);
	}

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so each
	 * increase needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 5;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY,identifier TEXT,name TEXT,versionCode INTEGER,icon BLOB,starred INTEGER DEFAULT 0,tags TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS appTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT,image BLOB)");

		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (_id INTEGER PRIMARY KEY,url TEXT,starred INTEGER DEFAULT 0,tags TEXT,name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarkTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT,image BLOB)");

		createContactTable(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS contactTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT,image BLOB)");

		createMixtureTable(db);
		createFileTable(db);
	}

	private void createFileTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS file (_id INTEGER PRIMARY KEY,path TEXT,tags TEXT,starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fileTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT,image BLOB)");
	}

	private void createContactTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY,contact_id INTEGER,starred INTEGER DEFAULT 0,tags TEXT)");
	}

	/**
	 * This is shared by onCreate and onUpgrade, and IF NOT EXISTS keeps a second call from failing
	 * on tables that are already present.
	 */
	private void createMixtureTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS mixture (_id INTEGER PRIMARY KEY,ref_info TEXT,tags TEXT,starred INTEGER DEFAULT 0,type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mixtureTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT,image BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step bumps version so that the next if also runs. For example, an upgrade from 2
		// creates the mixture tables, adds bookmarks.name and then creates the file tables.
		int version = oldVersion;
		if (version == 1) {
			Log.i("com.draravel.shortcuts", "Databased migration from version 1.");

			// in version 2, we add the starred column to apps and bookmarks
			db.execSQL("ALTER TABLE apps ADD COLUMN starred INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE bookmarks ADD COLUMN starred INTEGER DEFAULT 0");

			int sdk = Integer.parseInt(Build.VERSION.SDK);
			// Build.VERSION.SDK is the API level as a string. From level 5 up, the contacts table
			// is dropped and rebuilt with current columns, discarding its rows; older platforms
			// only gain the starred column.
			if (sdk >= 5) {
				db.execSQL("DROP TABLE IF EXISTS contacts");
				createContactTable(db);
			} else {
				db.execSQL("ALTER TABLE contacts ADD COLUMN starred INTEGER DEFAULT 0");
			}

			db.execSQL("ALTER TABLE appTags ADD COLUMN image BLOB");
			db.execSQL("ALTER TABLE bookmarkTags ADD COLUMN image BLOB");
			db.execSQL("ALTER TABLE contactTags ADD COLUMN image BLOB");

			version++;
		}

		if (version == 2) {
			createMixtureTable(db);
			version++;
		}

		if (version == 3) {
			db.execSQL("ALTER TABLE bookmarks ADD COLUMN name TEXT");
			version++;
		}

		// The last step needs no increment because no later step reads version.
		if (version == 4) {
			createFileTable(db);
		}
	}

}
