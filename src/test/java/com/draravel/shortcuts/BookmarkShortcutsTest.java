/*
 * Fills a fake browser provider with two bookmarks and one site that was only visited, then checks
 * BookmarkShortcuts. The first run files known sites under built-in tags and the rest under Other
 * Bookmarks, and a bookmark opens its URL. On a later run the browser's titles replace the stored
 * names, and bookmarks gone from the browser are left out.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.model.BookmarkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkShortcutsTest {

	/**
	 * The browser's bookmarks provider address; the second test also edits its rows through the
	 * content resolver.
	 */
	static final String BROWSER = "content://browser/bookmarks";

	@Before
	public void fillTheBrowser() {
		Phone.providers();
		Host.insert(BROWSER, "title", "BBC", "url", "http://www.bbc.co.uk/", "visits", 12, "bookmark", 1);
		Host.insert(BROWSER, "title", "Example", "url", "http://example.com/", "visits", 3, "bookmark", 1);
		// Only visited, not bookmarked.
		Host.insert(BROWSER, "title", "Amazon", "url", "http://www.amazon.com/", "visits", 2, "bookmark", 0);
	}

	@Test
	public void theFirstRunFilesTheKnownSitesAndAddsTheOtherBookmarks() {
		BookmarkShortcuts screen = Host.open(BookmarkShortcuts.class, new Intent());
		// News counts BBC; Shopping shows 0 because Amazon is stored with that tag but has
		// bookmark 0 in the browser.
		assertEquals(Arrays.asList("Entertainment | 0 bookmark", "News | 1 bookmark", "Search | 0 bookmark",
				"Shopping | 0 bookmark", "SNS | 0 bookmark", "Utilities | 0 bookmark", "Other Bookmarks | 1 bookmark"),
				Screen.rows(screen));
		// The visited site is filed too, and shows once it is a bookmark.
		assertEquals(Arrays.asList("http://www.bbc.co.uk/ News", "http://www.amazon.com/ Shopping", "http://example.com/ "),
				stored());

		Screen.click(screen, "Other Bookmarks");
		Screen.click(screen, "Example");
		Screen.click(screen, "Go");
		assertEquals("http://example.com/", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void theBrowsersTitlesWinAndItsLostBookmarksAreLeftOut() {
		Host.open(BookmarkShortcuts.class, new Intent());
		ContentValues renamed = new ContentValues();
		renamed.put("title", "BBC News");
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse(BROWSER), renamed, "url=?",
				new String[] { "http://www.bbc.co.uk/" });
		RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(BROWSER), "url=?",
				new String[] { "http://example.com/" });

		BookmarkShortcuts screen = Host.open(BookmarkShortcuts.class, new Intent());
		Screen.click(screen, "News");
		// After News is opened, its third row is BBC's entry, showing the browser's new title, its
		// URL and its 12 visits.
		assertEquals("BBC News | http://www.bbc.co.uk/ |  12 ", Screen.rows(screen).get(2));
		// Example was deleted from the browser, so Other Bookmarks drops to 0 even though the
		// first run stored it.
		assertEquals("Other Bookmarks | 0 bookmark", Screen.rows(screen).get(Screen.rows(screen).size() - 1));
		// The new title is also written back to the stored bookmark, not just shown on screen.
		assertEquals("BBC News", new BookmarkDAO(Host.db()).queryBookmarkInfo("News").get(0).name);
	}

	private static List<String> stored() {
		List<String> rows = new ArrayList<String>();
		for (BookmarkInfo bookmark : new BookmarkDAO(Host.db()).getBookmarks()) {
			// Each stored bookmark is its URL plus its tags joined by commas, so an untagged one
			// ends in a bare space.
			rows.add(bookmark.url + " " + String.join(",", bookmark.tags));
		}
		return rows;
	}
}
