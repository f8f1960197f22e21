/*
 * Base of the stand-ins for other programs' content providers (see README): it keeps the rows
 * inserted through the ContentResolver in an in-memory SQLite table, and answers queries with
 * their projection, selection and sort order.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class RowsProvider extends ContentProvider {

	private SQLiteDatabase rows;

	/** The column definitions of the table, _id first. */
	protected abstract String columns();

	@Override
	public boolean onCreate() {
		rows = SQLiteDatabase.create(null);
		rows.execSQL("CREATE TABLE t (" + columns() + ")");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, Long.toString(rows.insertOrThrow("t", null, values)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI is ignored, so an appended row ID does not narrow the result as the real
		// providers do.
		return rows.query("t", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return rows.update("t", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return rows.delete("t", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
