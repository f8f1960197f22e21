/*
 * Stores tags and star flags for file paths in the local "file" table and reads them back as
 * FileInfo objects, with the display name taken from the path. Tags are packed into one string on
 * write and unpacked on read. Both queries keep only the first row seen for each path.
 * queryFileManagerBookmarks works apart from the table and reads bookmarked paths from an external
 * content provider.
 */
package com.draravel.shortcuts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.draravel.shortcuts.core.FileUtils;
import com.draravel.shortcuts.core.StringUtils;
import com.draravel.shortcuts.model.FileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileDAO
{
	private static final Uri FILE_BOOKMARK_URI = Uri.parse("content://com.draravel.fm/bookmarks");
	private SQLiteOpenHelper helper;

	public FileDAO(SQLiteOpenHelper helper)
	{
		this.helper = helper;
	}

	public void updateFileTags(FileInfo fileInfo)
	{
		ContentValues values = new ContentValues();
		values.put("tags", StringUtils.pack(fileInfo.tags));
		// Rows are matched by path, not by _id, so every row with this path gets the new tags.
		helper.getWritableDatabase().update("file", values, "path=?", new String[] { fileInfo.path });
	}

	public void addFileInfo(FileInfo fileInfo)
	{
		ContentValues values = new ContentValues();
		values.put("path", fileInfo.path);
		// With no tags, the column is left out of the insert, so it takes the table's default.
		if (fileInfo.tags.size() > 0)
		{
			values.put("tags", StringUtils.pack(fileInfo.tags));
		}

		values.put("starred", fileInfo.starred ? 1 : 0);
		helper.getWritableDatabase().insert("file", "path", values);
	}

	public void deleteFileInfo(int id)
	{
		helper.getWritableDatabase().delete("file", "_id=" + id, null);
	}

	public List<FileInfo> queryFileInfo()
	{
		List<FileInfo> fileList = new ArrayList<FileInfo>();
		Cursor cursor = helper.getReadableDatabase().query("file", null, null, null, null, null, null);
		try
		{
			Set<String> pathSet = new HashSet<String>();
			// A fresh cursor sits before the first row, so moveToNext alone visits every row and
			// does nothing on an empty result.
			while (cursor.moveToNext())
			{
				FileInfo fileInfo = createFileInfo(cursor);
				// Paths may repeat in the table. The first row read wins, and any later duplicate
				// with other tags or star flag is ignored.
				if (!pathSet.contains(fileInfo.path))
				{
					fileList.add(fileInfo);
					pathSet.add(fileInfo.path);
				}
			}

			return fileList;
		}
		finally
		{
			cursor.close();
		}
	}

	public List<FileInfo> queryFileInfo(String tag)
	{
		List<FileInfo> fileList = new ArrayList<FileInfo>();

		// LIKE pre-filters on the packed string, and the contains test below then requires an
		// exact tag match.
		Cursor cursor = helper.getWritableDatabase().query("file", null, "tags like ?", new String[] { "%" + tag + "%" }, null, null, null);
		try
		{
			Set<String> pathSet = new HashSet<String>();
			while (cursor.moveToNext())
			{
				FileInfo fileInfo = createFileInfo(cursor);
				if (fileInfo.tags.contains(tag) && !pathSet.contains(fileInfo.path))
				{
					fileList.add(fileInfo);
					pathSet.add(fileInfo.path);
				}
			}

			return fileList;
		}
		finally
		{
			cursor.close();
		}
	}

	private FileInfo createFileInfo(Cursor cursor)
	{
		FileInfo fileInfo = new FileInfo();
		fileInfo.id = cursor.getLong(cursor.getColumnIndex("_id"));
		fileInfo.path = cursor.getString(cursor.getColumnIndex("path"));

		int starred = cursor.getInt(cursor.getColumnIndex("starred"));
		fileInfo.starred = (starred == 1);

		fileInfo.name = FileUtils.getFileName(fileInfo.path);

		String tags = cursor.getString(cursor.getColumnIndex("tags"));
		if (tags != null && tags.length() > 0)
		{
			fileInfo.tags = StringUtils.unpack(tags);
		}
		return fileInfo;
	}

	public void updateFileStarred(FileInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("starred", info.starred ? 1 : 0);
		helper.getWritableDatabase().update("file", values, "_id=\"" + info.id + "\"", null);
	}

	public static Set<String> queryFileManagerBookmarks(Context context)
	{
		Set<String> set = new HashSet<String>();

		Cursor cursor = context.getContentResolver().query(FILE_BOOKMARK_URI, null, null, null, null);
		// If the query returns null, as when no provider is installed for this URI, the method
		// returns the empty set.
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					String path = cursor.getString(cursor.getColumnIndex("path"));
					set.add(path);
				}
				
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		return set;
	}
}
