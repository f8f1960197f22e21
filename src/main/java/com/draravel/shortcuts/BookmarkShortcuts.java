/*
 * Shows browser bookmarks grouped by user tags in an expandable list, and lets the user retag or
 * open them. On first launch a preference flag gates a one-time database seeding. After that,
 * prepareDataSource merges the browser's bookmarks into the local table, refreshes names and visit
 * counts, and files each bookmark under its tags or under an "Other Bookmarks" group. Two dialogs
 * edit tags from opposite sides: one sets all tags of a single bookmark, and the other sets which
 * bookmarks carry a single tag. Both write through bookmarkDAO and then refresh the list.
 */
package com.draravel.shortcuts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draravel.shortcuts.core.RDrawableUtils;
import com.draravel.shortcuts.core.ShortcutsExpandableListAdapter;
import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.db.BookmarkInitDAO;
import com.draravel.shortcuts.db.BookmarkTagDAO;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.DummyTag;
import com.draravel.shortcuts.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BookmarkShortcuts extends BaseActivity<BookmarkInfo> {

	/**
	 * Created in onCreate from the inherited helper. The adapter's star saves, the merge and both
	 * dialog handlers all reach the bookmark table through it.
	 */
	private BookmarkDAO bookmarkDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.bookmarkDAO = new BookmarkDAO(helper);

		SharedPreferences sp = getSharedPreferences("pref.xml", MODE_PRIVATE);

		// The flag lives in a private preferences file and is set only after initalizeDatabase
		// returns, so a launch that throws during seeding will seed again next time.
		boolean init = sp.getBoolean("bookmarkInitialized", false);
		if (!init) {
			BookmarkInitDAO initDao = new BookmarkInitDAO(helper, this);
			initDao.initalizeDatabase();
			// commit writes synchronously, so the flag is stored before the list is built.
			sp.edit().putBoolean("bookmarkInitialized", true).commit();
		}

		ExpandableListView bookmarkListView = (ExpandableListView) findViewById(R.id.entryList);
		// Starts as an empty list; the adapter is built over this placeholder.
		dataSource = Collections.emptyList();

		adapter = new ShortcutsExpandableListAdapter<BookmarkInfo>(this, dataSource, R.layout.tag, R.layout.bookmarkitem) {

			@Override
			protected void saveStarredInfo(BookmarkInfo info) {
				bookmarkDAO.updateBookmarkStarred(info);
			}

			@Override
			protected String getGroupTip() {
				return "bookmark";
			}

			@Override
			protected void bindChildView(View v, BookmarkInfo info) {
				super.bindChildView(v, info);
				// The cast relies on getChildViewHolder below returning a BookmarkChildViewHolder
				// for this kind of row.
				BookmarkChildViewHolder holder = (BookmarkChildViewHolder) v.getTag();
				holder.icon.setImageResource(R.drawable.tag_web);
				// The tags text view shows the URL rather than tag names, and visits is padded
				// with a space on each side, e.g. 7 becomes " 7 ".
				holder.tags.setText(info.url);
				holder.visits.setText(" " + info.visits + " ");
			}

			@Override
			protected ChildViewHolder getChildViewHolder(View view) {
				BookmarkChildViewHolder bookmarkHolder = new BookmarkChildViewHolder();
				bookmarkHolder.visits = (TextView) view.findViewById(R.id.visitsTextView);
				return bookmarkHolder;
			}

			class BookmarkChildViewHolder extends ChildViewHolder {
				public TextView visits;
			}
		};
		bookmarkListView.setAdapter(adapter);
	}

	@Override
	protected synchronized List<Tag<BookmarkInfo>> prepareDataSource() {
		List<Tag<BookmarkInfo>> tags = new ArrayList<Tag<BookmarkInfo>>();

		Map<String, Tag<BookmarkInfo>> tagMap = this.tagDAO.getTags();

		List<BookmarkInfo> dbBookmarks = this.bookmarkDAO.getBookmarks();

		// merge the bookmarks in browser with the bookmark in db
		Map<String, BookmarkInfo> browserBookmarkMap = this.bookmarkDAO.queryBrowserBookmarks(this);
		Collection<BookmarkInfo> browserBookmarks = browserBookmarkMap.values();

		boolean reloadNeeded = false;

		// Whether a bookmark counts as already stored follows BookmarkInfo's equals; each missing
		// one is inserted and marks the table for one reread.
		for (BookmarkInfo info : browserBookmarks) {
			if (!dbBookmarks.contains(info)) {
				this.bookmarkDAO.addBookmark(info);
				reloadNeeded = true;
			}
		}

		// Rereading makes the grouping below see the rows just inserted in the form the DAO
		// returns them.
		if (reloadNeeded) { // reload the bookmarks.
			dbBookmarks = this.bookmarkDAO.getBookmarks();
		}

		Tag<BookmarkInfo> otherBookmarks = new DummyTag<BookmarkInfo>("Other Bookmarks", "tag_chrome");
		for (BookmarkInfo info : dbBookmarks) {
			// The browser map is keyed by URL, so a table row matches its browser entry only when
			// the URLs are equal.
			BookmarkInfo bookmark = browserBookmarkMap.get(info.url);
			if (bookmark != null) {
				boolean needUpdate = false;
				// Only a missing or changed name is written back; visits is copied every time but
				// stays in memory only.
				if (info.name == null || !info.name.equals(bookmark.name)) {
					info.name = bookmark.name;
					needUpdate = true;
				}
				info.visits = bookmark.visits;

				// update the name info
				if (needUpdate) {
					this.bookmarkDAO.updateBookmarkName(info);
				}

				if (info.name == null || info.url == null) {
					// skip incomplete bookmark records
					continue;
				}

				if (info.tags.size() > 0) {
					// add it to the advanced tag group.
					for (String tag : info.tags) {
						// Tag names not found in tagMap are skipped, so a bookmark is shown under
						// each known tag it carries and nowhere for unknown ones.
						Tag<BookmarkInfo> bTag = tagMap.get(tag);
						if (bTag != null)
							bTag.getChildren().add(info);
					}
				} else {
					// other bookmarks
					otherBookmarks.getChildren().add(info);
				}
			}
		}

		tags.addAll(tagMap.values());
		tags.add(otherBookmarks);

		for (Tag<BookmarkInfo> tag : tags) {
			// Each group's children are sorted by their natural order, then the groups themselves
			// at the next step.
			Collections.sort(tag.getChildren());
		}
		Collections.sort(tags);

		return tags;
	}

	@Override
	protected void decorateNewTag(Tag<BookmarkInfo> newTag) {
		newTag.icon = "tag_chrome";
	}

	@Override
	protected TagDAO<BookmarkInfo> getTagDAO() {
		return new BookmarkTagDAO(helper);
	}

	@Override
	protected void onCreateChangeChildDialog(final AssignTagsDialog assignTagsDlg) {
		assignTagsDlg.setIcon(R.drawable.tag_web);
		assignTagsDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaces the bookmark's whole tag list with the checked names, e.g. checking
				// News and Work gives [News, Work] whatever it held before.
				List<AssignTagsDialog.TagItem> items = assignTagsDlg.tagAdapter.getItems();
				List<String> tags = new ArrayList<String>();
				for (AssignTagsDialog.TagItem item : items) {
					if (item.checked) {
						tags.add(item.name);
					}
				}

				selectedInfo.tags = tags;
				bookmarkDAO.updateBookmarkTags(selectedInfo);

				refreshExpandableList();
			}
		}).setNeutralButton(R.string.go, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the URL with an app that handles ACTION_VIEW; nothing happens when
				// selectedInfo is null.
				if (selectedInfo != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(selectedInfo.url));
					startActivity(intent);
				}
			}
		}).setNegativeButton(R.string.cancel, null);
	}

	@Override
	protected Dialog onCreateMultiSelectionDialog() {
		MultiSelectionDialog<BookmarkInfo> dlg = new MultiSelectionDialog<BookmarkInfo>(this) {
			@Override
			public Drawable getIcon(final InfoWrapper<BookmarkInfo> wrapper) {
				int iconId = RDrawableUtils.getDrawableResourceId("tag_chrome");
				return getResources().getDrawable(iconId);
			}

			@Override
			public void setTag(Tag<BookmarkInfo> tag) {
				// Rebuilds the checklist each time a tag is set: every available bookmark gets a
				// wrapper, checked in advance when its tags already contain this tag's name.
				super.setTag(tag);

				List<InfoWrapper<BookmarkInfo>> wrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<BookmarkInfo>>();

				List<BookmarkInfo> infos = getAvailableShortcuts();

				for (BookmarkInfo info : infos) {
					InfoWrapper<BookmarkInfo> wrapper = new InfoWrapper<BookmarkInfo>(info);

					if (info.tags.contains(tag.name)) {
						wrapper.checked = true;
					}

					wrappers.add(wrapper);
				}

				setInput(wrappers);
			}
		};

		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog passed to this listener is the MultiSelectionDialog built above, so
				// the cast recovers its wrappers and tag.
				MultiSelectionDialog<BookmarkInfo> wrapperDlg = (MultiSelectionDialog<BookmarkInfo>) dialog;

				List<MultiSelectionDialog.InfoWrapper<BookmarkInfo>> wrappers = wrapperDlg.getInput();

				Tag<BookmarkInfo> tag = wrapperDlg.getTag();
				String tagName = tag.name;
				// Writes only rows whose membership changes. For tag News, a checked bookmark
				// without News gains it and is saved, an unchecked one with News loses it and is
				// saved, and any other bookmark causes no write.
				for (MultiSelectionDialog.InfoWrapper<BookmarkInfo> wrapper : wrappers) {
					BookmarkInfo info = wrapper.info;
					if (wrapper.checked) {
						if (!info.tags.contains(tagName)) {
							info.tags.add(tagName);
							bookmarkDAO.updateBookmarkTags(info);
						}
					} else {
						if (info.tags.contains(tagName)) {
							info.tags.remove(tagName);
							bookmarkDAO.updateBookmarkTags(info);
						}
					}
				}

				refreshExpandableList();
			}
		}).setNegativeButton(R.string.cancel, null);

		return dlg;
	}

}
