/*
 * Lists the file bookmarks filed under one tag and opens the one the user taps. onCreateItem
 * builds the list view and its adapter. initializeAdapter then loads the tag's stored files and
 * drops any path that is no longer a file-manager bookmark or no longer exists. When starred is
 * true it also keeps only starred files, then sorts the list into the adapter and returns the tag
 * name. initializeAdapter dereferences the adapter, so it must run after onCreateItem.
 */
package com.draravel.shortcuts;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.FileUtils;
import com.draravel.shortcuts.core.POJOListAdapter;
import com.draravel.shortcuts.db.FileDAO;
import com.draravel.shortcuts.db.FileTagDAO;
import com.draravel.shortcuts.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilePicker extends ItemPicker {

	/**
	 * Created in onCreateItem and refilled by initializeAdapter.
	 */
	private POJOListAdapter<FileInfo> adapter;

	@Override
	protected String initializeAdapter(boolean starred) {
		FileTagDAO tagDao = new FileTagDAO(helper);
		FileDAO fileDao = new FileDAO(helper);

		int tag_id = getTagId();

		String tag = tagDao.getTagName(tag_id);

		List<FileInfo> infos = fileDao.queryFileInfo(tag);

		// The paths currently bookmarked in the file manager; stored entries outside this set are
		// hidden.
		Set<String> fmFiles = FileDAO.queryFileManagerBookmarks(this);

		// remove the file which does not exist or not in file manager bookmark
		// anymore
		List<FileInfo> removed = new ArrayList<FileInfo>();
		// Missing entries are collected first and removed afterwards, so the list is not changed
		// while the for-each loop walks it.
		for (FileInfo info : infos) {
			if (!fmFiles.contains(info.path) || !new File(info.path).exists()) {
				removed.add(info);
			}
		}
		infos.removeAll(removed);

		// remove missing and non-starred items
		Iterator<FileInfo> iter = infos.iterator();
		// Repeats the missing-file test, then applies the starred filter: with starred true, only
		// starred files stay.
		while (iter.hasNext()) {
			FileInfo info = iter.next();
			if (!fmFiles.contains(info.path) || !new File(info.path).exists()) {
				iter.remove();
				continue;
			}

			if (starred && !info.starred) {
				iter.remove();
				continue;
			}
		}

		// sort the infos
		String sorting = PreferenceManager.getDefaultSharedPreferences(this).getString("sorting", "0");
		if ("0".equals(sorting)) {
			Collections.sort(infos, Constants.starredFileComparator);
		} else {
			Collections.sort(infos, Constants.fileComparator);
		}

		// set the infos into adapter
		adapter.setInput(infos);
		adapter.notifyDataSetChanged();

		return tag;
	}

	@Override
	protected void onCreateItem() {
		setContentView(R.layout.icon_list);

		ListView view = (ListView) findViewById(R.id.entryList);

		adapter = new POJOListAdapter<FileInfo>(this, R.layout.bookmark, Collections.<FileInfo> emptyList()) {

			@Override
			protected View newView(ViewGroup parent, int position) {
				View view = super.newView(parent, position);

				ViewHolder holder = new ViewHolder();

				holder.titleText = (TextView) view.findViewById(R.id.titleTextView);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);
				holder.descText = (TextView) view.findViewById(R.id.tagsTextView);

				view.setTag(holder);

				return view;
			}

			@Override
			protected void bindView(View view, Context context, FileInfo obj) {
				ViewHolder holder = (ViewHolder) view.getTag();

				holder.titleText.setText(obj.name);

				// The icon is chosen from the file path.
				holder.iconView.setImageResource(FileUtils.getFileIconRes(obj.path));

				holder.descText.setText(obj.path);
			}

			final class ViewHolder {
				TextView titleText;
				ImageView iconView;
				TextView descText;
			}
		};

		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo info = (FileInfo) parent.getItemAtPosition(position);

				// The picker closes right after launching the file.
				FileUtils.launchFile(FilePicker.this, info.path);

				finish();
			}

		});

	}

}
