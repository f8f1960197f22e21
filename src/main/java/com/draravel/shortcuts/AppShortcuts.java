/*
 * Lists launcher apps grouped under tags in an expandable list and keeps the app table in step
 * with the installed launcher activities. When the "appInitialized" flag in "pref.xml" is unset, a
 * worker thread scans the apps and reports progress through the handler. It then runs AppInitDAO's
 * setup, scans again and builds the tag groups, and MSG_FINISHED installs them on the UI thread
 * and sets the flag. When the flag is set, onCreate only runs the scan. Dialogs let the user retag
 * one app, launch it, or pick which apps carry a given tag.
 */
package com.draravel.shortcuts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.draravel.shortcuts.core.AppUtils;
import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.ShortcutsExpandableListAdapter;
import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppInitDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.DummyTag;
import com.draravel.shortcuts.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppShortcuts extends BaseActivity<AppInfo> {
	private static final int MSG_FINISHED = 0;
	private static final int MSG_LOAD_APP = 1;
	private static final int MSG_INCREASE_PROGRESS = 2;

	private AppDAO appDAO;
	/**
	 * Holds the latest scan, replaced on each initializeAppInfos call. Both the worker thread and
	 * the UI code read it.
	 */
	private List<AppInfo> appInfos;
	private SharedPreferences sp;
	/**
	 * Non-null only during the first-run setup. The progress messages that dereference it are sent
	 * only with updateProgress true, and only the first-run thread passes that, while this dialog
	 * exists.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so messages sent from
	 * the worker thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISHED:// finish app initialization
				// Errors from dismissing are swallowed so that the list still gets its data and
				// the flag still gets set.
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Throwable e) {
				}

				adapter.setContainers(dataSource);
				adapter.notifyDataSetChanged();

				// The flag is written only after the data is installed. If the process dies
				// earlier, the next launch repeats the whole setup.
				sp.edit().putBoolean("appInitialized", true).commit();
				break;
			case MSG_LOAD_APP: // number of applications to load
				progressDialog.setMax(msg.arg1);
				break;
			case MSG_INCREASE_PROGRESS:
				progressDialog.setMessage(msg.obj.toString());
				progressDialog.incrementProgressBy(1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appDAO = new AppDAO(helper);
		ExpandableListView appsListView = (ExpandableListView) findViewById(R.id.entryList);
		// Stays an empty list until the groups are built.
		dataSource = Collections.emptyList();
		adapter = new ShortcutsExpandableListAdapter<AppInfo>(this, dataSource, R.layout.tag, R.layout.appitem) {

			@Override
			protected void saveStarredInfo(AppInfo info) {
				appDAO.updateAppStarred(info);
			}

			@Override
			protected void bindChildView(View v, AppInfo info) {
				super.bindChildView(v, info);

				ChildViewHolder holder = (ChildViewHolder) v.getTag();
				holder.icon.setImageDrawable(getAppIcon(info));
				holder.showTags(info);
			}

			@Override
			protected String getGroupTip() {
				return "shortcut";
			}

			@Override
			protected boolean showStar(AppInfo info) {
				return true;
			}
		};

		appsListView.setAdapter(adapter);

		// This named file is separate from the default preferences that AppPicker reads for its
		// sort order.
		sp = getSharedPreferences("pref.xml", Context.MODE_PRIVATE);
		boolean init = sp.getBoolean("appInitialized", false);

		if (init) {
			initializeAppInfos(false);
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.initApp);
			progressDialog.setMessage(getResources().getText(R.string.setupAppCache));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Do setup in a thread to show progress
			new Thread() {
				@Override
				public void run() {
					// load all the applications and report progress
					initializeAppInfos(true);
					// initialize the database
					initDataBase();
					// reinitialize after database
					initializeAppInfos(false);
					dataSource = prepareDataSource();

					Message msg = new Message();
					msg.what = MSG_FINISHED;
					handler.sendMessage(msg);
				}
			}.start();
		}

	}

	@Override
	public void refreshExpandableList() {
		// Refreshing is skipped until the first-run setup has set the flag, so the base refresh
		// cannot run while the worker thread is still filling the database.
		boolean init = sp.getBoolean("appInitialized", false);
		if (init) {
			super.refreshExpandableList();
		}
	}

	// initialize the database
	private void initDataBase() {
		AppInitDAO initDAO = new AppInitDAO(helper);
		initDAO.initalizeDatabase();
	}

	@Override
	protected synchronized List<Tag<AppInfo>> prepareDataSource() {
		Map<String, Tag<AppInfo>> tagMap = tagDAO.getTags();
		DummyTag<AppInfo> otherTag = new DummyTag<AppInfo>("Other Shortcuts");

		// We don't want UI change the appInfos at the same time
		if (appInfos == null) {
			initializeAppInfos(false);
		}

		// assign application info to tags
		for (AppInfo app : appInfos) {
			if (app.tags.size() > 0) {
				for (String tag : app.tags) {
					Tag<AppInfo> appTag = tagMap.get(tag);
					// if the assigned tag is not stored in database, we bring
					// the app to other tag
					if (appTag != null) {
						appTag.getChildren().add(app);
					} else {
						// app tag assigned, but the tag is not the actual tag
						otherTag.getChildren().add(app);
					}
				}
			} else {
				otherTag.getChildren().add(app);
			}
		}

		List<Tag<AppInfo>> tags = new ArrayList<Tag<AppInfo>>();
		tags.addAll(tagMap.values());
		tags.add(otherTag);

		Collections.sort(tags);

		return tags;
	}

	@SuppressWarnings("deprecation")
	private void initializeAppInfos(boolean updateProgress) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(mainIntent, 0);

		if (updateProgress) {
			Message msg = new Message();
			msg.what = MSG_LOAD_APP;
			msg.arg1 = apps.size();
			handler.sendMessage(msg);
		}

		appInfos = getAppInfos(apps, updateProgress);
		Collections.sort(appInfos);
	}

	/**
	 * Reconciles the scan with the stored entries, keyed by identifier. Activities whose package
	 * info can't be loaded are logged and skipped.
	 */
	private List<AppInfo> getAppInfos(List<ResolveInfo> apps, boolean updateProgress) {
		Map<String, AppInfo> dbInfos = appDAO.getAppInfos();

		List<AppInfo> appInfos = new ArrayList<AppInfo>();

		for (ResolveInfo resolveInfo : apps) {
			if (resolveInfo.activityInfo == null) {
				continue;
			}

			String pkgName = resolveInfo.activityInfo.packageName;
			String actName = resolveInfo.activityInfo.name;
			String identifier = AppUtils.toAppIdentifier(pkgName, actName);

			PackageInfo pkgInfo = null;
			try {
				pkgInfo = getPackageManager().getPackageInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("com.draravel.shortcuts", "Can not find package when load app: " + pkgName, e);
				continue;
			}

			AppInfo info = dbInfos.get(identifier);

			// For a new identifier, the tags of the first stored entry whose key begins with the
			// package name and a colon are carried over. The new entry is then inserted, and its
			// tags are written separately when there are any.
			if (info == null) {
				info = new AppInfo();

				for (String key : dbInfos.keySet()) {
					if (key.startsWith(pkgName + ":")) {
						AppInfo existInfo = dbInfos.get(key);
						info.tags.addAll(existInfo.tags);
						break;
					}
				}
				updateAppInfo(info, identifier, pkgInfo.versionCode, resolveInfo);
				appDAO.addAppInfo(info);

				if (info.tags.size() > 0) {
					appDAO.updateAppTags(info);
				}
			} else {
				// A known entry has its label and icon reloaded and saved only when the installed
				// versionCode differs from the stored one.
				if (info.versionCode != pkgInfo.versionCode) {
					updateAppInfo(info, identifier, pkgInfo.versionCode, resolveInfo);
					appDAO.updateAppInfo(info);
				}
			}

			appInfos.add(info);

			if (updateProgress) {
				Message msg = new Message();
				msg.obj = info.name;
				msg.what = MSG_INCREASE_PROGRESS;

				handler.sendMessage(msg);
			}
		}

		// After removeAll, which matches by AppInfo equality, what is left are stored entries with
		// no installed launcher activity. deleteAppInfos deletes only the untagged ones.
		Collection<AppInfo> deletedInfos = dbInfos.values();
		deletedInfos.removeAll(appInfos);

		if (!deletedInfos.isEmpty()) {
			deleteAppInfos(deletedInfos);
		}

		return appInfos;
	}

	/**
	 * Label and icon come from PackageManager, so this is called only for new entries or entries
	 * whose version changed.
	 */
	private void updateAppInfo(AppInfo info, String identifier, int versionCode, ResolveInfo resolveInfo) {
		info.identifier = identifier;
		info.versionCode = versionCode;

		info.name = resolveInfo.loadLabel(getPackageManager()).toString();
		info.icon = resolveInfo.loadIcon(getPackageManager());
	}

	private void deleteAppInfos(Collection<AppInfo> deletedInfos) {
		Iterator<AppInfo> iter = deletedInfos.iterator();

		while (iter.hasNext()) {
			AppInfo info = iter.next();
			if (info.tags.size() == 0) {
				appDAO.deleteAppInfo(info);
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The dialog is reused across apps, so the icon is set again for the currently selected
		// app each time it is prepared.
		if (id == DIALOG_CHANGE_CHILD && selectedInfo != null) {
			AssignTagsDialog assignTagsDlg = (AssignTagsDialog) dialog;
			assignTagsDlg.setIcon(getAppIcon(selectedInfo));
		}
	}

	@Override
	protected void onCreateChangeChildDialog(final AssignTagsDialog assignTagsDlg) {
		assignTagsDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The app's tag list is replaced by the checked names in dialog order, then saved
				// and the list refreshed.
				List<AssignTagsDialog.TagItem> items = assignTagsDlg.tagAdapter.getItems();
				List<String> tags = new ArrayList<String>();

				for (AssignTagsDialog.TagItem item : items) {
					if (item.checked) {
						tags.add(item.name);
					}
				}

				selectedInfo.tags = tags;

				appDAO.updateAppTags(selectedInfo);
				refreshExpandableList();
			}
		}).setNeutralButton(R.string.launch, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A failed launch is only logged; the dialog and the activity stay as they are.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					intent.setComponent(AppUtils.fromAppIdentifier(selectedInfo.identifier));
					startActivity(intent);
				} catch (Throwable th) {
					Log.e("com.draravel.shortcuts", "Error when launch application: " + selectedInfo.identifier, th);
				}
			}
		}).setNegativeButton(R.string.cancel, null);
	}

	@Override
	protected TagDAO<AppInfo> getTagDAO() {
		return new AppTagDAO(helper);
	}

	@Override
	protected void decorateNewTag(Tag<AppInfo> newTag) {
		// New tags get the "tag_manager" icon name.
		newTag.icon = "tag_manager";
	}

	private Drawable getAppIcon(AppInfo info) {
		return BitmapUtils.getAppIcon(this, info);
	}

	@Override
	protected Dialog onCreateMultiSelectionDialog() {
		return new MultiSelectionDialog<AppInfo>(this) {

			@Override
			public Drawable getIcon(InfoWrapper<AppInfo> wrapper) {
				return getAppIcon(wrapper.info);
			}

			// Builds one wrapper per scanned app, pre-checked when the app already carries the
			// tag.
			@Override
			public void setTag(Tag<AppInfo> tag) {
				super.setTag(tag);

				List<InfoWrapper<AppInfo>> wrappers = new ArrayList<InfoWrapper<AppInfo>>();

				for (AppInfo info : appInfos) {
					InfoWrapper<AppInfo> wrapper = new InfoWrapper<AppInfo>(info);
					if (info.tags.contains(tag.name)) {
						wrapper.checked = true;
					}
					wrappers.add(wrapper);
				}

				setInput(wrappers);
			}

		}.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				@SuppressWarnings("unchecked")
				MultiSelectionDialog<AppInfo> wrapperDlg = (MultiSelectionDialog<AppInfo>) dialog;
				List<MultiSelectionDialog.InfoWrapper<AppInfo>> wrappers = wrapperDlg.getInput();
				Tag<AppInfo> tag = wrapperDlg.getTag();

				String tagName = tag.name;

				// Only apps whose membership changed are written: the tag is added when checked
				// and missing, and removed when unchecked and present.
				for (MultiSelectionDialog.InfoWrapper<AppInfo> wrapper : wrappers) {
					AppInfo info = wrapper.info;
					if (wrapper.checked) {
						if (!info.tags.contains(tagName)) {
							info.tags.add(tagName);
							appDAO.updateAppInfo(info);
						}
					} else {
						if (info.tags.contains(tagName)) {
							info.tags.remove(tagName);
							appDAO.updateAppInfo(info);
						}
					}
				}

				refreshExpandableList();
			}
		}).setNegativeButton(R.string.cancel, null);
	}
}
