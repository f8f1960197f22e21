/*
 * Stand-in for the browser's bookmarks provider, content://browser/bookmarks: bookmarks (bookmark=1)
 * and visited pages, with their visits and last visit date.
 */
package stubs;

public class BrowserBookmarks extends RowsProvider {

	public static final String AUTHORITY = "browser";

	@Override
	protected String columns() {
		return "_id INTEGER PRIMARY KEY, title TEXT, url TEXT, visits INTEGER DEFAULT 0, date INTEGER DEFAULT 0,"
				+ " bookmark INTEGER DEFAULT 0";
	}
}
