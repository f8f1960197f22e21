/*
 * Reads the export with a pull parser. A table element names the table to clear, and each row
 * element after it becomes one insert into that table, with its attributes as the columns. The
 * helper's writable database is used for the whole pass.
 */
package com.draravel.shortcuts.exchange;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Restores a file written by XMLExport: each table is emptied and refilled from its rows, all in
 * one transaction, so a file that fails to read leaves the database as it was.
 */
public class XMLImport implements XMLConstants {

	private SQLiteOpenHelper helper;

	public XMLImport(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public void importFile(File source) throws IOException, XmlPullParserException {
		SQLiteDatabase db = helper.getWritableDatabase();
		InputStream in = new FileInputStream(source);
		// The transaction starts before parsing, so a parse error or failed insert thrown later
		// skips setTransactionSuccessful, and endTransaction rolls back the deletes too.
		db.beginTransaction();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Holds the name from the most recent table element; each row is inserted into
			// whichever table came last.
			String table = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (TABLE.equals(parser.getName())) {
					table = parser.getAttributeValue(null, NAME);
					// The table is emptied as soon as its element opens, so a table element with
					// no rows leaves that table empty after the import.
					db.delete(table, null, null);
				} else if (ROW.equals(parser.getName())) {
					// A column without an attribute was NULL when exported and stays NULL.
					ContentValues values = new ContentValues();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String column = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						// Blob columns arrive as Base64 text and are decoded back to bytes; every
						// other value goes in as a string, leaving SQLite's column affinity to
						// convert it.
						if (isBlob(table, column)) {
							values.put(column, Base64.decode(value, Base64.DEFAULT));
						} else {
							values.put(column, value);
						}
					}
					// insertOrThrow makes a rejected row throw instead of returning -1, which
					// aborts the whole transaction.
					db.insertOrThrow(table, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The stream is closed after the transaction ends, whether or not the import
			// succeeded.
			in.close();
		}
	}

	/**
	 * The blob columns that XMLExport writes as Base64: the apps' icons and the tags' images.
	 */
	private static boolean isBlob(String table, String column) {
		// A column named image counts as a blob in any table, but icon only in apps; an icon
		// column in any other table stays text.
		return "image".equals(column) || ("apps".equals(table) && "icon".equals(column));
	}
}
