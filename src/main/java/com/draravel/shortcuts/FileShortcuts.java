/*
 * Lists file and folder shortcuts grouped by tag in an expandable list, built by matching the
 * app's stored file records against the bookmarks reported by the file manager. prepareDataSource
 * produces the groups, and the adapter shows each file's icon and path and saves star changes
 * through fileDAO. Two dialogs edit tags: one sets the tags of the selected file, and one sets
 * which files carry a tag. Both write through fileDAO and then call refreshExpandableList, so
 * fileDAO, created in onCreate, must exist before any of them run.
 */
package com.draravel.shortcuts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.FileUtils;
import com.draravel.shortcuts.core.ShortcutsExpandableListAdapter;
import com.draravel.shortcuts.db.FileDAO;
import com.draravel.shortcuts.db.FileTagDAO;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.model.DummyTag;
import com.draravel.shortcuts.model.FileInfo;
import com.draravel.shortcuts.model.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileShortcuts extends BaseActivity<FileInfo> {

	private FileDAO fileDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built after super.onCreate because it uses the helper the base class provides.
		fileDAO = new FileDAO(helper);

		ExpandableListView exListView = (ExpandableListView) findViewById(R.id.entryList);
		dataSource = Collections.emptyList();
		adapter = new ShortcutsExpandableListAdapter<FileInfo>(this, dataSource, R.layout.tag, R.layout.appitem) {

			@Override
			protected void saveStarredInfo(FileInfo info) {
				fileDAO.updateFileStarred(info);
			}

			@Override
			protected String getGroupTip() {
				return "file/folder";
			}

			@Override
			protected void bindChildView(View v, FileInfo info) {
				super.bindChildView(v, info);

				ChildViewHolder holder = (ChildViewHolder) v.getTag();

				// The icon is chosen from the path alone, and the row's tags line is reused to
				// display the full path.
				int iconId = FileUtils.getFileIconRes(info.path);
				holder.icon.setImageResource(iconId);

				holder.tags.setText(info.path);
			}

			// Every file row shows a star, whatever the info.
			protected boolean showStar(FileInfo info) {
				return true;
			}
		};
		exListView.setAdapter(adapter);

		// if file manager is available, set the initialized to true.
		if (FileUtils.checkFMStatus(this, true)) {
			// The flag is written to the private "pref.xml" file, not the default preferences, and
			// commit writes it synchronously.
			SharedPreferences sp = getSharedPreferences("pref.xml", MODE_PRIVATE);
			sp.edit().putBoolean("fileInitialized", true).commit();
		}
	}

	@Override
	protected void decorateNewTag(Tag<FileInfo> newTag) {
		// New tags get the same icon name as the "Other Shortcuts" group.
		newTag.icon = "tag_monitor";
	}

	@Override
	protected TagDAO<FileInfo> getTagDAO() {
		return new FileTagDAO(helper);
	}

	@Override
	protected void onCreateChangeChildDialog(final AssignTagsDialog assignTagsDlg) {
		assignTagsDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Replaces the file's tag list with exactly the checked names, so unchecking a tag
				// removes it, and the order follows the dialog's items.
				List<AssignTagsDialog.TagItem> items = assignTagsDlg.tagAdapter.getItems();
				List<String> tags = new ArrayList<String>();
				for (AssignTagsDialog.TagItem item : items) {
					if (item.checked)
						tags.add(item.name);
				}

				selectedInfo.tags = tags;
				fileDAO.updateFileTags(selectedInfo);
				refreshExpandableList();
			}

		}).setNeutralButton(R.string.go, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The file is opened only when one is selected.
				if (selectedInfo != null)
					FileUtils.launchFile(FileShortcuts.this, selectedInfo.path);
			}

		}).setNegativeButton(R.string.cancel, null);
	}

	@Override
	protected Dialog onCreateMultiSelectionDialog() {
		final MultiSelectionDialog<FileInfo> wrapperDlg = new MultiSelectionDialog<FileInfo>(
				FileShortcuts.this) {

			@Override
			public Drawable getIcon(MultiSelectionDialog.InfoWrapper<FileInfo> info) {
				return FileShortcuts.this.getResources().getDrawable(FileUtils.getFileIconRes(info.info.path));
			}

			@Override
			public void setTag(Tag<FileInfo> tag) {
				super.setTag(tag);

				List<MultiSelectionDialog.InfoWrapper<FileInfo>> wrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<FileInfo>>();

				// Offers every available shortcut in fileComparator order and pre-checks the ones
				// already tagged with this tag.
				List<FileInfo> infos = FileShortcuts.this.getAvailableShortcuts();
				Collections.sort(infos, Constants.fileComparator);
				for (FileInfo info : infos) {
					MultiSelectionDialog.InfoWrapper<FileInfo> wrapper = new MultiSelectionDialog.InfoWrapper<FileInfo>(info);
					if (info.tags.contains(tag.name)) {
						wrapper.checked = true;
					}
					wrappers.add(wrapper);
				}
				setInput(wrappers);
			}

		};

		wrapperDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				@SuppressWarnings("unchecked")
				List<MultiSelectionDialog.InfoWrapper<FileInfo>> wrappers = wrapperDlg.getInput();
				Tag<FileInfo> tag = wrapperDlg.getTag();

				String tagName = tag.name;

				for (MultiSelectionDialog.InfoWrapper<FileInfo> wrapper : wrappers) {
					FileInfo info = wrapper.info;

					// Only files whose membership changes are written. Example: a file tagged
					// [work] with "home" checked becomes [work, home] and is saved once, while an
					// unchecked file that never had "home" is not written.
					if (wrapper.checked) {
						if (!info.tags.contains(tagName)) {
							info.tags.add(tagName);
							fileDAO.updateFileTags(info);
						}
					} else {
						if (info.tags.contains(tagName)) {
							info.tags.remove(tagName);
							fileDAO.updateFileTags(info);
						}
					}
				}

				refreshExpandableList();
			}

		}).setNegativeButton(R.string.cancel, null);

		return wrapperDlg;
	}

	@Override
	protected synchronized List<Tag<FileInfo>> prepareDataSource() {
		List<Tag<FileInfo>> tags = new ArrayList<Tag<FileInfo>>();
		Map<String, Tag<FileInfo>> tagMap = tagDAO.getTags();
		List<FileInfo> dbFiles = fileDAO.queryFileInfo();

		Set<String> fmFiles = FileDAO.queryFileManagerBookmarks(FileShortcuts.this);

		DummyTag<FileInfo> otherFiles = new DummyTag<FileInfo>("Other Shortcuts", "tag_monitor");

		// set the tag for the child
		for (FileInfo info : dbFiles) {
			// Stored files are shown only while they are bookmarks and exist on disk; a file is
			// listed once under each of its tags present in tagMap, and tag names missing from
			// tagMap are skipped.
			if (fmFiles.contains(info.path)) {
				if (new File(info.path).exists()) {
					if (info.tags.size() > 0) {
						for (String tag : info.tags) {
							Tag<FileInfo> tagEntry = tagMap.get(tag);
							if (tagEntry != null)
								tagEntry.getChildren().add(info);
						}
					} else { // No tags, put it to the other category
						otherFiles.getChildren().add(info);
					}
				}
				// Removed from the set even when the file is missing on disk, so the next loop
				// only sees bookmarks with no stored record and a missing stored file is not added
				// again.
				fmFiles.remove(info.path);
			}
		}

		// for the rest files in file manager
		for (String path : fmFiles) {
			if (new File(path).exists()) {
				FileInfo info = new FileInfo();
				info.path = path;
				info.name = FileUtils.getFileName(path);
				otherFiles.getChildren().add(info);

				// Stores the new bookmark so later loads treat it as a known, untagged record.
				fileDAO.addFileInfo(info);
			}
		}

		tags.addAll(tagMap.values());
		// Other Shortcuts is added even when it has no children.
		tags.add(otherFiles);

		// sort
		for (Tag<FileInfo> tag : tags) {
			Collections.sort(tag.getChildren(), Constants.fileComparator);
		}
		// Groups, Other Shortcuts included, end up in Tag's natural order, not the order they were
		// added.
		Collections.sort(tags);

		return tags;
	}

}
