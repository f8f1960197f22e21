/*
 * Shows the launchable apps filed under one tag, or every stored app, in a grid and launches the
 * one tapped. initializeAdapter reads the entries from the database and drops those whose
 * identifiers are no longer among the installed ones. It can keep only starred entries, sorts them
 * by the "sorting" preference and hands the list to AppAdapter. onCreateItem has to run before
 * initializeAdapter, because it creates the adapter that initializeAdapter fills.
 */
package com.draravel.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.shortcuts.core.AppUtils;
import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppPicker extends ItemPicker {

	/**
	 * Starts with an empty list in onCreateItem; initializeAdapter later swaps in the whole list.
	 */
	private AppAdapter adapter;

	@Override
	protected void onCreateItem() {
		setContentView(R.layout.icon_grid);
		GridView view = (GridView) findViewById(R.id.iconGrid);
		adapter = new AppAdapter(this, Collections.<AppInfo> emptyList());
		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picker finishes only after startActivity returns, so a failed launch leaves
				// it open and shows a toast.
				AppInfo info = (AppInfo) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				try {
					intent.setComponent(AppUtils.fromAppIdentifier(info.identifier));
					startActivity(intent);
					finish();
				} catch (Throwable e) {
					Toast.makeText(AppPicker.this, "Application can not be launched.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected boolean isSpecial(int tagId) {
		return false;
	}

	@Override
	protected String initializeAdapter(boolean starred) {
		int tag_id = getTagId();

		AppTagDAO tagDao = new AppTagDAO(helper);
		AppDAO appDao = new AppDAO(helper);

		List<AppInfo> apps = Collections.emptyList();
		String tag;
		switch (tag_id) {
		// The tag id that means every stored app rather than one named tag.
		case Constants.ALL_APPLICATIONS_ID:
			tag = "All Applications";
			// The map's values are copied into an ArrayList so the removal and sorting below act
			// on a list that the map does not back.
			apps = new ArrayList<AppInfo>();
			apps.addAll(appDao.getAppInfos().values());
			break;
		default:
			tag = tagDao.getTagName(tag_id);
			if (tag == null) {
				apps = Collections.emptyList();
			} else {
				apps = appDao.queryAppInfo(tag);
			}
		}

		List<AppInfo> invalidApps = new ArrayList<AppInfo>();
		Set<String> identifiers = AppUtils.getAvailableIdentifiers(this);

		// Entries for apps that are no longer available are hidden. Only the untagged ones are
		// deleted from the database; tagged ones stay stored.
		for (AppInfo app : apps) {
			if (!identifiers.contains(app.identifier)) {
				invalidApps.add(app);

				if (app.tags.size() == 0) {
					appDao.deleteAppInfo(app);
				}
			}
		}

		// Removal happens after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		apps.removeAll(invalidApps);

		// remove not starred application if needed
		if (starred) {
			Iterator<AppInfo> iter = apps.iterator();

			while (iter.hasNext()) {
				// Get the next Object.
				AppInfo info = iter.next();

				// Remove the current Object.
				if (!info.starred) {
					iter.remove();
				}
			}
		}

		// The default "0" sorts with Constants.starredComparator. Any other value uses AppInfo's
		// natural ordering.
		String sorting = PreferenceManager.getDefaultSharedPreferences(this).getString("sorting", "0");

		if ("0".equals(sorting)) {
			Collections.sort(apps, Constants.starredComparator);
		} else {
			Collections.sort(apps);
		}

		adapter.setInput(apps);
		adapter.notifyDataSetChanged();
		return tag;
	}

	class AppAdapter extends BaseAdapter {
		private Context context;

		private List<AppInfo> apps;

		public AppAdapter(Context context, List<AppInfo> apps) {
			this.context = context;
			this.apps = apps;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the list reference and does nothing else, so the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void setInput(List<AppInfo> apps) {
			this.apps = apps;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated and its ViewHolder built only when no recycled view is passed in.
			// Recycled cells reuse the holder kept in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.icon, null, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				decorateGridLabel(holder.label);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			AppInfo appInfo = getItem(position);
			holder.label.setText(appInfo.name);

			Drawable icon = appInfo.icon;

			// With no cached icon, the activity icon is fetched from PackageManager. Any failure
			// there falls back to the tag_manager drawable.
			if (icon == null) {
				try {
					icon = getPackageManager().getActivityIcon(AppUtils.fromAppIdentifier(appInfo.identifier));
				} catch (Throwable e) {
					icon = getResources().getDrawable(R.drawable.tag_manager);
				}
			}

			holder.icon.setImageDrawable(icon);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView label;
		}
	}
}
