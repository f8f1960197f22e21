/*
 * Lists the bookmarks for the tag id from getTagId and, when one is tapped, opens its URL and
 * closes the picker. onCreateItem builds the list and click handling with an empty adapter;
 * initializeAdapter then fills it and returns the title to display, so it must run after
 * onCreateItem. The three built-in ids read straight from the browser. Other ids read the stored
 * bookmarks, keep their titles in step with the browser, drop those no longer in the browser,
 * optionally keep only starred ones, and sort them by the "sorting" preference.
 */
package com.draravel.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.POJOListAdapter;
import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.db.BookmarkTagDAO;
import com.draravel.shortcuts.model.BookmarkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookmarkPicker extends ItemPicker {

	private POJOListAdapter<BookmarkInfo> adapter;

	protected void onCreateItem() {
		setContentView(R.layout.icon_list);

		ListView view = (ListView) findViewById(R.id.entryList);

		// The list starts empty until initializeAdapter sets its input.
		adapter = new POJOListAdapter<BookmarkInfo>(this, R.layout.bookmark,
				Collections.<BookmarkInfo> emptyList()) {

			@Override
			protected View newView(ViewGroup parent, int position) {
				View view = super.newView(parent, position);

				// The holder caches the row's views so bindView needs no lookups.
				ViewHolder holder = new ViewHolder();

				holder.titleText = (TextView) view
						.findViewById(R.id.titleTextView);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);
				holder.descText = (TextView) view.findViewById(R.id.tagsTextView);

				view.setTag(holder);

				return view;
			}

			@Override
			protected void bindView(View view, Context context, BookmarkInfo obj) {
				ViewHolder holder = (ViewHolder) view.getTag();

				holder.titleText.setText(obj.name);

				// Every row shows the same web icon.
				holder.iconView.setImageResource(R.drawable.tag_web);

				holder.descText.setText(obj.url);
			}

			final class ViewHolder {
				TextView titleText;
				ImageView iconView;
				TextView descText;
			}
		};

		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookmarkInfo info = (BookmarkInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(info.url));
				BookmarkPicker.this.startActivity(intent);
				// The picker closes once the URL is opened.
				BookmarkPicker.this.finish();
			}
		});
	}

	protected String initializeAdapter(boolean starred) {
		List<BookmarkInfo> bookmarks = Collections.emptyList();

		BookmarkTagDAO tagDao = new BookmarkTagDAO(helper);
		BookmarkDAO bookmarkDao = new BookmarkDAO(helper);

		String tag;

		int tag_id = getTagId();

		switch (tag_id) {
		// Built-in ids return browser results directly, with no syncing or starred filter.
		case Constants.LATEST_VISITED_ID:
			tag = "Latest Visited";
			bookmarks = bookmarkDao.queryLatestVisitBrowserBookmarks(this);
			break;
		case Constants.ALL_BOOKMARKS_ID:
			tag = "All Bookmarks";
			bookmarks = new ArrayList<BookmarkInfo>();
			// Map values come in no set order, so they are sorted by BookmarkInfo's natural order.
			bookmarks.addAll(bookmarkDao.queryBrowserBookmarks(this).values());
			Collections.sort(bookmarks);
			break;
		case Constants.MOST_VISITED_ID:
			tag = "Most Visited";
			bookmarks = bookmarkDao.queryMostVisitBrowserBookmarks(this);
			break;
		default:
			// An unknown id gives a null tag name and an empty list, and null is returned.
			tag = tagDao.getTagName(tag_id);
			if (tag == null) {
				bookmarks = Collections.emptyList();
			} else {
				bookmarks = bookmarkDao.queryBookmarkInfo(tag);
			}

			// Browser bookmarks keyed by URL, used to check each stored bookmark.
			Map<String, BookmarkInfo> browserMap = bookmarkDao.queryBrowserBookmarks(this);

			// sync the local title with browser title, if title is changed
			List<BookmarkInfo> invalidBookmarks = new ArrayList<BookmarkInfo>();
			for (BookmarkInfo info : bookmarks) {
				BookmarkInfo bookmark = browserMap.get(info.url);
				if (bookmark == null) {
					// Bookmarks missing from the browser are only hidden from this list, not
					// deleted.
					invalidBookmarks.add(info);
				} else if (info.name == null
						|| !info.name.equals(bookmark.name)) {
					// If the stored title is "Docs" and the browser now has "Docs Home", the
					// stored row is updated to "Docs Home".
					info.name = bookmark.name;
					bookmarkDao.updateBookmarkName(info);
				}
			}

			// Removed after the loop, so that the list is not changed while it is being iterated.
			bookmarks.removeAll(invalidBookmarks);

			if (starred) {
				Iterator<BookmarkInfo> iter = bookmarks.iterator();
				while (iter.hasNext()) {
					BookmarkInfo info = iter.next();
					if (!info.starred) {
						iter.remove();
					}
				}
			}

			String sorting = PreferenceManager.getDefaultSharedPreferences(
					this).getString("sorting", "0");

			// "0", also the default, sorts with the starred comparator; any other value uses
			// natural order.
			if ("0".equals(sorting)) {
				Collections.sort(bookmarks, Constants.starredComparator);
			} else {
				Collections.sort(bookmarks);
			}
		}

		// Applies to every branch: rows lacking a name or a URL are dropped before display.
		Iterator<BookmarkInfo> iter = bookmarks.iterator();
		while (iter.hasNext()) {
			BookmarkInfo info = iter.next();
			if (info.name == null || info.url == null) {
				iter.remove();
			}
		}

		// refresh the list
		adapter.setInput(bookmarks);
		adapter.notifyDataSetChanged();

		return tag;
	}

}
