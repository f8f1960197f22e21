/*
 * Seeds the local bookmark store with six default tags and with bookmarks from a fixed list of
 * site urls, each under one tag. initalizeDatabase creates the tags through BookmarkTagDAO, then
 * reads all browser rows once through BookmarkDAO.queryBrowserHistory. A local bookmark is
 * inserted only for listed urls found among those rows, and it is named with the browser's title.
 */
package com.draravel.shortcuts.db;

import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.Tag;

import java.util.Map;

public class BookmarkInitDAO {
	
	private SQLiteOpenHelper helper;
	private Activity activity;
	
	public BookmarkInitDAO(SQLiteOpenHelper helper, Activity activity) {
		this.helper = helper;
		this.activity = activity;
	}

	public void initalizeDatabase() {
		createTags();
		createBookmarks();
	}
	
	private void createBookmarks() {
		
		BookmarkDAO bookmarkDao = new BookmarkDAO(helper);
		// The browser map is read once and shared by every addBookmark call below; it holds
		// history rows as well as bookmarks.
		Map<String, BookmarkInfo> browserBookmarks = bookmarkDao.queryBrowserHistory(activity);

		addBookmark(bookmarkDao, browserBookmarks, TAG_NEWS, "http://www.bbc.co.uk/");
		addBookmark(bookmarkDao, browserBookmarks, TAG_NEWS, "http://www.cnn.com/index.html");
		addBookmark(bookmarkDao, browserBookmarks, TAG_NEWS, "http://www.nytimes.com/");
		
		addBookmark(bookmarkDao, browserBookmarks, TAG_SHOP, "http://www.amazon.com/");
		addBookmark(bookmarkDao, browserBookmarks, TAG_SHOP, "http://www.ebay.com/");
		
		addBookmark(bookmarkDao, browserBookmarks, TAG_SNS, "http://www.facebook.com/");
		addBookmark(bookmarkDao, browserBookmarks, TAG_SNS, "http://www.myspace.com/");
		
		addBookmark(bookmarkDao, browserBookmarks, TAG_SEARCH, "http://www.google.com/");
		addBookmark(bookmarkDao, browserBookmarks, TAG_SEARCH, "http://www.yahoo.com/");
		
		addBookmark(bookmarkDao, browserBookmarks, TAG_ENTERTAINMENT, "http://espn.com/");
		addBookmark(bookmarkDao, browserBookmarks, TAG_ENTERTAINMENT, "http://www.msn.com/");
		
		addBookmark(bookmarkDao, browserBookmarks, TAG_UTILS, "http://www.weather.com/");
		addBookmark(bookmarkDao, browserBookmarks, TAG_UTILS, "http://www.wikipedia.org/");
	}

	/**
	 * Looks up the url as an exact string key, so a browser entry that differs even by a trailing
	 * slash does not match and nothing is inserted. Each match inserts a new row with the browser
	 * title and one tag, without checking for a row that is already stored.
	 */
	private void addBookmark(BookmarkDAO bookmarkDao, Map<String, BookmarkInfo> browserBookmarks, String tag, String url) {
		BookmarkInfo browserBookmark = browserBookmarks.get(url);
		if(browserBookmark != null) {
			BookmarkInfo bookmarkInfo = new BookmarkInfo();
			bookmarkInfo.url = url;
			bookmarkInfo.name = browserBookmark.name;
			bookmarkInfo.tags.add(tag);
			
			bookmarkDao.addBookmark(bookmarkInfo);
		}
	}

	/**
	 * These names are stored both in the tag table and in each seeded bookmark's tags column.
	 */
	private static final String TAG_NEWS = "News";
	private static final String TAG_SHOP = "Shopping";
	private static final String TAG_SNS = "SNS";
	private static final String TAG_SEARCH = "Search";
	private static final String TAG_ENTERTAINMENT = "Entertainment";
	private static final String TAG_UTILS = "Utilities";

	/**
	 * The Entertainment and Utilities icon names are the same ones AppInitDAO gives to its
	 * Multimedia and Tools app tags.
	 */
	private void createTags() {
		BookmarkTagDAO tagDao = new BookmarkTagDAO(helper);
		
		addTag(tagDao, TAG_NEWS, "tag_world");
		addTag(tagDao, TAG_SHOP, "tag_shop");
		addTag(tagDao, TAG_SNS, "tag_contact");
		addTag(tagDao, TAG_SEARCH, "tag_google");
		addTag(tagDao, TAG_ENTERTAINMENT, "tag_recording");
		addTag(tagDao, TAG_UTILS, "tag_tools");
	}

	/**
	 * Builds a new Tag for each call and passes it to addTag.
	 */
	private void addTag(BookmarkTagDAO dao, String tagName, String icon) {
		Tag<BookmarkInfo> tag = new Tag<BookmarkInfo>();
		tag.name = tagName;
		tag.icon = icon;
		dao.addTag(tag);
	}
	
}
