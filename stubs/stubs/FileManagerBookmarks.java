/*
 * Stand-in for the maker's file-manager module (package com.draravel.fm): its bookmarks provider,
 * content://com.draravel.fm/bookmarks, holding the path of each bookmarked file or folder.
 */
package stubs;

public class FileManagerBookmarks extends RowsProvider {

	public static final String AUTHORITY = "com.draravel.fm";

	@Override
	protected String columns() {
		return "_id INTEGER PRIMARY KEY, path TEXT";
	}
}
