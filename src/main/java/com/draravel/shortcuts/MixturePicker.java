/*
 * Shows the items stored under one mixture tag as an icon grid and starts whatever a tapped item
 * points to. onCreateItem builds an empty adapter and then calls initializeAdapter. That method
 * looks up the tag name from getTagId, loads the tag's items, optionally keeps only starred ones,
 * decorates them, sorts them by the "sorting" preference and pushes them into the adapter. The tag
 * name it returns becomes the screen title. launchMixtureInfo chooses an intent from the item's
 * type and finishes the picker once something has been started.
 */
package com.draravel.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.shortcuts.core.AppUtils;
import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.FileUtils;
import com.draravel.shortcuts.core.MixtureHelper;
import com.draravel.shortcuts.core.POJOListAdapter;
import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.ContactAPI;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.MixtureInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MixturePicker extends ItemPicker {

	/**
	 * Created with an empty list in onCreateItem; initializeAdapter replaces its input, so the
	 * adapter must exist before that call.
	 */
	private POJOListAdapter<MixtureInfo> adapter;

	@Override
	protected void onCreateItem() {
		setContentView(R.layout.icon_grid);
		GridView view = (GridView) findViewById(R.id.iconGrid);

		adapter = new POJOListAdapter<MixtureInfo>(this, R.layout.icon,
				Collections.<MixtureInfo> emptyList()) {

			@Override
			protected View newView(ViewGroup parent, int position) {
				View view = super.newView(parent, position);

				ViewHolder holder = new ViewHolder();
				holder.label = (TextView) view.findViewById(R.id.label);
				decorateGridLabel(holder.label);
				holder.icon = (ImageView) view.findViewById(R.id.icon);

				view.setTag(holder);

				return view;
			}

			@Override
			protected void bindView(View view, Context context, MixtureInfo obj) {
				ViewHolder holder = (ViewHolder) view.getTag();

				holder.label.setText(obj.name);

				BitmapUtils.decorateImageView(holder.icon, obj.name, obj.icon);
			}

			final class ViewHolder {
				TextView label;
				ImageView icon;
			}

		};

		view.setAdapter(adapter);

		// Must come after the adapter is created, because initializeAdapter writes into it.
		String tag = initializeAdapter(getDefaultShowStar());

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MixtureInfo info = (MixtureInfo) parent
						.getItemAtPosition(position);
				launchMixtureInfo(info);
			}

		});

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(tag);
	}

	private void launchMixtureInfo(MixtureInfo info) {

		// The meaning of ref_info depends on type: a numeric app id, a numeric tag id, a URL, a
		// numeric contact id or a file path.
		String ref_info = info.ref_info;

		Intent intent = null;

		switch (info.type) {
		case Constants.TYPE_APP:
			// launch application
			AppDAO appDAO = new AppDAO(helper);
			AppInfo appInfo = appDAO.getAppInfoById(Integer.valueOf(ref_info));

			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			// If resolving the component or starting the activity fails, a toast is shown and the
			// picker stays open, since finish is reached only after startActivity returns.
			try {
				ComponentName component = AppUtils
						.fromAppIdentifier(appInfo.identifier);
				intent.setComponent(component);
				startActivity(intent);
				finish();
			} catch (Throwable t) {
				Toast.makeText(this, "Application can not be launched.",
						Toast.LENGTH_LONG).show();
			}

			break;
		case Constants.TYPE_APP_CATEGORY:
		case Constants.TYPE_BOOKMARK_CATEGORY:
		case Constants.TYPE_CONTACT_CATEGORY:
		case Constants.TYPE_FILE_CATEGORY:
		// These types open the picker for another tag; TYPE_MIXTURE reopens this class with the
		// new tag id.
		case Constants.TYPE_MIXTURE:
			// app, bookmark, contact, file and mixture tags
			intent = new Intent(Intent.ACTION_MAIN);

			if (info.type == Constants.TYPE_APP_CATEGORY) {
				intent.setClassName(this, AppPicker.class.getName());
			} else if (info.type == Constants.TYPE_BOOKMARK_CATEGORY) {
				intent.setClassName(this, BookmarkPicker.class.getName());
			} else if (info.type == Constants.TYPE_CONTACT_CATEGORY) {
				intent.setClassName(this, ContactPicker.class.getName());
			} else if (info.type == Constants.TYPE_FILE_CATEGORY) {
				intent.setClassName(this, FilePicker.class.getName());
			} else if (info.type == Constants.TYPE_MIXTURE) {
				intent.setClassName(this, MixturePicker.class.getName());
			}

			intent.putExtra("tag_id", Integer.valueOf(ref_info));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With CLEAR_TOP, any activities above an existing instance of the target in the task
			// are cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
			finish();
			break;
		case Constants.TYPE_BOOKMARK:
			// website address
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ref_info));
			startActivity(intent);
			finish();
			break;
		case Constants.TYPE_CONTACT:
			// contact
			Uri uri = ContactAPI.getAPI().getContactUri(
					Long.valueOf(ref_info));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
			break;
		// The last case; an item whose type matches no case starts nothing and leaves the picker
		// open.
		case Constants.TYPE_FILE:
			// local file
			FileUtils.launchFile(this, ref_info);
			finish();
		}

	}

	@Override
	protected boolean isSpecial(int tagId) {
		return false;
	}

	@Override
	protected String initializeAdapter(boolean starred) {
		int tag_id = getTagId();

		MixtureTagDAO mixtureTagDAO = new MixtureTagDAO(helper);
		MixtureDAO mixtureDAO = new MixtureDAO(helper);

		String tag = mixtureTagDAO.getTagName(tag_id);

		// For an unknown tag the list stays empty, and the starred filter below never reaches
		// remove.
		List<MixtureInfo> infos = Collections.emptyList();

		if (tag != null) {
			infos = mixtureDAO.queryMixtureInfo(tag);
		}

		// Filtering removes items in place, so the list from queryMixtureInfo must be modifiable.
		if (starred) {
			Iterator<MixtureInfo> iter = infos.iterator();
			while (iter.hasNext()) {
				MixtureInfo info = iter.next();
				if (!info.starred) {
					iter.remove();
				}
			}
		}

		MixtureHelper mixtureHelper = new MixtureHelper(helper, mixtureDAO,
				this);

		mixtureHelper.decorateMixtureInfos(infos);

		String sorting = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("sorting", "0");
		// The default "0" sorts with starredComparator; any other value uses MixtureInfo's natural
		// ordering.
		if ("0".equals(sorting)) {
			Collections.sort(infos, Constants.starredComparator);
		} else {
			Collections.sort(infos);
		}

		adapter.setInput(infos);
		adapter.notifyDataSetChanged();

		// May be null when no tag matches the id; the caller shows it as the title.
		return tag;
	}

}
