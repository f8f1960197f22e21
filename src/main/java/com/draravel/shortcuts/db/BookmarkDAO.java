/*
 * Reads bookmarks and history from the platform Browser content provider, and keeps the user's own
 * bookmarks in the local bookmarks table. Browser rows become BookmarkInfo objects holding only
 * name, url and visit count. Local rows also carry an id, a starred flag and tags unpacked with
 * StringUtils. Local updates and deletions find rows by _id, except updateBookmarkName(String,
 * String), which matches by url. Tag lookups narrow with SQL LIKE and then keep exact tag matches.
 */
package com.draravel.shortcuts.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Browser;

import com.draravel.shortcuts.core.StringUtils;
import com.draravel.shortcuts.model.BookmarkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookmarkDAO {
	
	private SQLiteOpenHelper helper;

	public BookmarkDAO(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Empty tags and null or empty names are not written, so those columns stay NULL;
	 * updateBookmarkName(String, String) depends on that NULL name to fill it in later. Each call
	 * inserts a new row, even for a url that is already stored.
	 */
	public void addBookmark(BookmarkInfo bookmark) {
		ContentValues values = new ContentValues();
		values.put("url", bookmark.url);
		
		if(bookmark.tags.size() > 0) {
			values.put("tags", StringUtils.pack(bookmark.tags));
		}
		
		if(bookmark.name != null && bookmark.name.length() > 0) {
			values.put("name", bookmark.name);
		}
		
		values.put("starred", bookmark.starred ? 1 : 0);
		
		helper.getWritableDatabase().insert("bookmarks", "url", values);
	}
	
	public Map<String, BookmarkInfo> queryBrowserHistory(Activity activity) {
		return queryBrowserHistory(activity, false);
	}
	
	public Map<String, BookmarkInfo> queryBrowserBookmarks(Activity activity) {
		return queryBrowserHistory(activity, true);
	}
	
	/**
	 * Keys are urls in a LinkedHashMap, so entries follow title order. When two browser rows share
	 * a url, the later row replaces the value but the entry keeps its earlier position. Without
	 * bookmarkOnly, every row of the bookmarks provider is returned, not just the bookmarked ones.
	 */
	private Map<String, BookmarkInfo> queryBrowserHistory(Activity activity, boolean bookmarkOnly) {
		Map<String, BookmarkInfo> browserBookmarks = new LinkedHashMap<String, BookmarkInfo>();
		
		String[] proj = new String[] { Browser.BookmarkColumns._ID,
				Browser.BookmarkColumns.URL, Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.VISITS };

		String selection = null;
		if(bookmarkOnly) {
			selection = Browser.BookmarkColumns.BOOKMARK + " = 1";
		}
		
		Cursor cursor = activity.getContentResolver().query(Browser.BOOKMARKS_URI, proj, selection, null, Browser.BookmarkColumns.TITLE + " ASC");
		// A null cursor yields an empty map.
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					BookmarkInfo info = createBrowserBookmarkInfo(cursor);
					browserBookmarks.put(info.url, info);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return browserBookmarks;
	}

	/**
	 * Rows arrive in descending visit order, so the loop stops at the first row with no visits or
	 * after 15 entries. For example, visit counts 9, 4, 0, 0 give two bookmarks.
	 */
	public List<BookmarkInfo> queryMostVisitBrowserBookmarks(Activity activity) {
		
		List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
		
		String[] proj = new String[] { Browser.BookmarkColumns._ID,
				Browser.BookmarkColumns.URL, Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.VISITS};
		
		Cursor cursor = activity.getContentResolver().query(Browser.BOOKMARKS_URI, proj, null, null, Browser.BookmarkColumns.VISITS + " DESC");
		
		try {
			if(cursor.getCount() == 0) {
				return bookmarks;
			}
			
			if(cursor.moveToFirst()) {
				do {
					BookmarkInfo info = createBrowserBookmarkInfo(cursor);
					if(info.visits <= 0 || bookmarks.size() >= 15) {
						break;
					}
					
					bookmarks.add(info);
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return bookmarks;
	}

	/**
	 * Returns up to 15 rows, newest date first, with no visit filter. The date column is projected
	 * but not read into BookmarkInfo.
	 */
	public List<BookmarkInfo> queryLatestVisitBrowserBookmarks(Activity activity) {

		List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
		
		String[] proj = new String[] { Browser.BookmarkColumns._ID, Browser.BookmarkColumns.URL,
				Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.DATE, Browser.BookmarkColumns.VISITS };
		
		Cursor cursor = activity.getContentResolver().query(Browser.BOOKMARKS_URI, proj, null, null, Browser.BookmarkColumns.DATE + " DESC");
		
		try {
			if(cursor.getCount() == 0) {
				return bookmarks;
			}
			
			if(cursor.moveToFirst()) {
				do {
					BookmarkInfo info = createBrowserBookmarkInfo(cursor);
					if(bookmarks.size() >= 15) {
						break;
					}
					
					bookmarks.add(info);
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return bookmarks;
	}

	/**
	 * Keeps the first row for each url in cursor order and skips later rows with the same url. The
	 * query sets no ordering.
	 */
	public List<BookmarkInfo> getBookmarks() {
		
		List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
		
		Cursor cursor = helper.getWritableDatabase().query("bookmarks", null, null, null, null, null, null);
		try {
			if(cursor.getCount() == 0) {
				return bookmarks;
			}
			
			Set<String> urls = new HashSet<String>();
			
			if(cursor.moveToFirst()) {
				do {
					BookmarkInfo info = createBookmarkInfo(cursor);
					
					if(!urls.contains(info.url)) {
						bookmarks.add(info);
						urls.add(info.url);
					}
						
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return bookmarks;
	}
	
	/**
	 * The id is bound as a string argument and compared against _id.
	 */
	public void deleteBookmark(String bookmarkId) {
		helper.getWritableDatabase().delete("bookmarks", "_id=?", new String[] { bookmarkId });
	}
	
	/**
	 * Browser rows carry no local id, starred flag or tags, so those fields keep their
	 * BookmarkInfo defaults.
	 */
	private BookmarkInfo createBrowserBookmarkInfo(Cursor cursor) {
		BookmarkInfo info = new BookmarkInfo();
		info.name = cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.TITLE));
		info.url = cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.URL));
		info.visits = cursor.getInt(cursor.getColumnIndex(Browser.BookmarkColumns.VISITS));
		
		return info;
	}
	
	/**
	 * Needs the full local row. A NULL or empty name leaves info.name at its default, and any
	 * starred value other than 1 reads as false.
	 */
	private BookmarkInfo createBookmarkInfo(Cursor cursor) {
		
		BookmarkInfo info = new BookmarkInfo();
		info.id = cursor.getInt(cursor.getColumnIndex("_id"));
		info.url = cursor.getString(cursor.getColumnIndex("url"));
		
		String nameVal = cursor.getString(cursor.getColumnIndex("name"));
		if(nameVal != null && nameVal.length() > 0) {
			info.name = nameVal;
		}
		
		int starredVal = cursor.getInt(cursor.getColumnIndex("starred"));
		info.starred = (starredVal == 1);
		
		String packedTags = cursor.getString(cursor.getColumnIndex("tags"));
		if(packedTags != null && packedTags.length() > 0) {
			info.tags = StringUtils.unpack(packedTags);
		}
		
		return info;
	}

	/**
	 * Updates only the starred flag of the row whose _id equals bookmark.id.
	 */
	public void updateBookmarkStarred(BookmarkInfo bookmark) {
		ContentValues values = new ContentValues();
		values.put("starred", bookmark.starred ? 1 : 0);
		
		helper.getWritableDatabase().update("bookmarks", values, "_id=\"" + bookmark.id + "\"", null);
	}

	/**
	 * Writes the name as given, including null or empty values.
	 */
	public void updateBookmarkName(BookmarkInfo bookmark) {
		ContentValues values = new ContentValues();
		values.put("name", bookmark.name);
		
		helper.getWritableDatabase().update("bookmarks", values, "_id=\"" + bookmark.id + "\"", null);
	}

	/**
	 * Only rows for this url whose name is still NULL get the new name, so names that are already
	 * set are kept.
	 */
	public void updateBookmarkName(String newName, String url) {
		ContentValues values = new ContentValues();
		values.put("name", newName);
		
		helper.getWritableDatabase().update("bookmarks", values, "url=? and name is NULL", new String[] { url });
	}

	/**
	 * Writes tags and starred together, so a caller changing tags must hold the current starred
	 * value or it will be overwritten.
	 */
	public void updateBookmarkTags(BookmarkInfo bookmark) {
		ContentValues values = new ContentValues();
		values.put("tags", StringUtils.pack(bookmark.tags));
		values.put("starred", bookmark.starred ? 1 : 0);
		
		helper.getWritableDatabase().update("bookmarks", values, "_id=\"" + bookmark.id + "\"", null);
	}

	/**
	 * Filters like AppDAO.queryAppInfo: the pattern for "News" also matches a packed
	 * "Newsletters", and the contains check drops that row. Unlike getBookmarks, this method does
	 * not remove duplicate urls.
	 */
	public List<BookmarkInfo> queryBookmarkInfo(String tag) {

		List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
		
		Cursor cursor = helper.getWritableDatabase().query("bookmarks", null, "tags like ?", new String[] { "%" + tag + "%" }, null, null, null);
		try {
			if(cursor.getCount() == 0) {
				return bookmarks;
			}
			
			if(cursor.moveToFirst()) {
				do {
					BookmarkInfo info = createBookmarkInfo(cursor);
					if(info.tags.contains(tag)) {
						bookmarks.add(info);
					}
					
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return bookmarks;
	}

}
