/*
 * Writes a SQLite database, reached through the helper, to an XML file. The file has one database
 * element with a table element per listed table, and each table holds one row element per record,
 * with its columns as attributes. exportFile opens a UTF-8 writer and starts the document, then
 * calls exportTable for each table name in a fixed order. exportTable queries every row and passes
 * each cursor position to exportCursor.
 */
package com.draravel.shortcuts.exchange;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

public class XMLExport implements XMLConstants {

	private SQLiteOpenHelper helper;

	public XMLExport(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Replaces any existing file at destiny; the writer is closed even when serialization throws,
	 * which can leave a partial file.
	 */
	public void exportFile(File destiny) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream fileOutputStream = new FileOutputStream(destiny);
		OutputStreamWriter write = new OutputStreamWriter(fileOutputStream, "UTF-8");
		try {
			serializer.setOutput(write);
			serializer.startDocument(null, true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			serializer.startTag(null, DATABASE);

			exportTable(serializer, "apps");
			exportTable(serializer, "appTags");
			exportTable(serializer, "bookmarks");
			exportTable(serializer, "bookmarkTags");
			exportTable(serializer, "contacts");
			exportTable(serializer, "contactTags");
			exportTable(serializer, "file");
			exportTable(serializer, "fileTags");
			exportTable(serializer, "mixture");
			exportTable(serializer, "mixtureTags");

			serializer.endTag(null, DATABASE);
			serializer.endDocument();
		} finally {
			write.close();
		}
	}

	private void exportCursor(XmlSerializer serializer, Cursor cursor) throws IOException {
		serializer.startTag(null, ROW);
		String[] columnNames = cursor.getColumnNames();
		for (String columnName : columnNames) {
			String value = null;
			// Reading a blob column as a string throws, so icon and image columns fall back to
			// Base64 text of the raw bytes.
			if ("icon".equals(columnName) || "image".equals(columnName)) {
				try {
					value = cursor.getString(cursor.getColumnIndex(columnName));
				} catch (Exception e) {
					// binary icons are stored as blobs
					byte[] blob = cursor.getBlob(cursor.getColumnIndex(columnName));
					value = Base64.encodeToString(blob, Base64.DEFAULT);
				}
			} else {
				value = cursor.getString(cursor.getColumnIndex(columnName));
			}
			// Null columns are left out, so on reading back a null looks the same as an absent
			// column.
			if (value != null) {
				serializer.attribute(null, columnName, value);
			}
		}
		serializer.endTag(null, ROW);
	}

	private void exportTable(XmlSerializer serializer, String name) throws IOException {
		serializer.startTag(null, TABLE);
		serializer.attribute(null, NAME, name);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Null arguments select every column of every row, with no filter or ordering.
		Cursor cursor = db.query(name, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			exportCursor(serializer, cursor);
		}
		cursor.close();
		serializer.endTag(null, TABLE);
	}

}
