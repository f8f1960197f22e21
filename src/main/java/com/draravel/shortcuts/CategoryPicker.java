/*
 * Shows a grid of the tags inside one category, named by the category_name intent extra, and hands
 * the tapped tag to the matching picker activity. buildupTags reads that category's tags from its
 * DAO, sorts them, and may prepend special entries depending on preferences. The list it returns
 * is both the adapter's data and what the click listener indexes by position, so the two stay in
 * step. A tag's desc string chooses the target activity, and its id travels as the tag_id extra.
 */
package com.draravel.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.BookmarkTagDAO;
import com.draravel.shortcuts.db.ContactTagDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.TagWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryPicker extends Picker {

	/**
	 * Filled once in onCreate; the click handler reads it by grid position, which matches the
	 * adapter because both use this same list.
	 */
	private List<TagWrapper> tags = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.icon_grid);

		// close view
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// The close button shows only when the showClose preference is on; by default it is
			// hidden.
			boolean showClose = sp.getBoolean("showClose", false);
			final ImageView closeView = (ImageView) findViewById(R.id.closeView);

			if (showClose) {
				closeView.setVisibility(View.VISIBLE);
			} else {
				closeView.setVisibility(View.GONE);
			}

			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// starred category label
		{
			final ImageView starView = (ImageView) findViewById(R.id.starView);

			// hide it
			starView.setVisibility(View.GONE);
		}

		GridView view = (GridView) findViewById(R.id.iconGrid);

		String categoryName = getIntent().getStringExtra("category_name");
		tags = buildupTags(categoryName);

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(categoryName);

		view.setAdapter(new CategoryAdapter(this, tags));

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the same list the grid shows, so special entries at the top
				// give their special ids.
				TagWrapper tag = tags.get(position);

				Intent intent = new Intent(Intent.ACTION_MAIN);

				// desc is the type label buildupTags gave each wrapper. It picks the picker
				// activity, while tag_id tells that picker which tag or special list to load.
				if ("application".equals(tag.desc)) {
					intent.setClassName(CategoryPicker.this, AppPicker.class.getName());
				} else if ("bookmark".equals(tag.desc)) {
					intent.setClassName(CategoryPicker.this, BookmarkPicker.class.getName());
				} else if ("contact".equals(tag.desc)) {
					intent.setClassName(CategoryPicker.this, ContactPicker.class.getName());
				} else if ("file/folder".equals(tag.desc)) {
					intent.setClassName(CategoryPicker.this, FilePicker.class.getName());
				} else if ("shortcut".equals(tag.desc)) {
					intent.setClassName(CategoryPicker.this, MixturePicker.class.getName());
				}

				intent.putExtra("tag_id", tag.id);
				// The picker starts in a new task, CLEAR_TOP reuses a running instance by closing
				// whatever sits above it, and the picker stays out of recents. finish then closes
				// this grid, so going back does not return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				finish();
			}

		});
	}

	/**
	 * Returns the wrappers for one category name; an unrecognised name gives an empty list. Each
	 * branch sorts the DAO's tags first and only then inserts specials at index 0, so specials sit
	 * above the sorted tags in reverse order of insertion.
	 */
	private List<TagWrapper> buildupTags(String categoryName) {
		List<TagWrapper> result = new ArrayList<TagWrapper>();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		if ("Applications".equals(categoryName)) {
			AppTagDAO appTagDAO = new AppTagDAO(helper);

			for (Tag<AppInfo> tag : appTagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon, "application");
				result.add(wrapper);
			}

			Collections.sort(result);

			// All Applications is added only when the appSpecial preference is on; the default is
			// off.
			boolean showAppSpecial = sp.getBoolean("appSpecial", false);

			if (showAppSpecial) {
				TagWrapper appWrapper = new TagWrapper(Constants.ALL_APPLICATIONS_ID, "All Applications", "tag_manager", "application", true);
				result.add(0, appWrapper);
			}
		} else if ("Bookmarks".equals(categoryName)) {
			BookmarkTagDAO bookmarkTagDAO = new BookmarkTagDAO(helper);

			for (Tag<BookmarkInfo> tag : bookmarkTagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon, "bookmark");
				result.add(wrapper);
			}

			Collections.sort(result);

			boolean showBookmarkSpecial = sp.getBoolean("bookmarkSpecial", false);

			// Each insert at index 0 pushes earlier ones down, so the list starts All Bookmarks,
			// Latest Visited, Most Visited, followed by the sorted tags.
			if (showBookmarkSpecial) {
				TagWrapper bookmarkWrapper = new TagWrapper(Constants.MOST_VISITED_ID, "Most Visited", "tag_chrome", "bookmark", true);
				result.add(0, bookmarkWrapper);

				bookmarkWrapper = new TagWrapper(Constants.LATEST_VISITED_ID, "Latest Visited", "tag_chrome", "bookmark", true);
				result.add(0, bookmarkWrapper);

				bookmarkWrapper = new TagWrapper(Constants.ALL_BOOKMARKS_ID, "All Bookmarks", "tag_chrome", "bookmark", true);
				result.add(0, bookmarkWrapper);
			}
		} else if ("Contacts".equals(categoryName)) {
			ContactTagDAO contactTagDAO = new ContactTagDAO(helper);

			for (Tag<ContactInfo> tag : contactTagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon, "contact");
				result.add(wrapper);
			}

			Collections.sort(result);

			boolean showContactSpecial = sp.getBoolean("contactSpecial", false);
			// With the same prepend order, the list starts All Contacts, Most Contacted, Latest
			// Contacted, Favorite Contacts.
			if (showContactSpecial) {
				TagWrapper contactWrapper = new TagWrapper(Constants.FAVORITE_CONTACTS_ID, "Favorite Contacts", "tag_contact", "contact", true);
				result.add(0, contactWrapper);

				contactWrapper = new TagWrapper(Constants.LATEST_CONTACTED_ID, "Latest Contacted", "tag_contact", "contact", true);
				result.add(0, contactWrapper);

				contactWrapper = new TagWrapper(Constants.MOST_CONTACTED_ID, "Most Contacted", "tag_contact", "contact", true);
				result.add(0, contactWrapper);

				contactWrapper = new TagWrapper(Constants.ALL_CONTACTS_ID, "All Contacts", "tag_contact", "contact", true);
				result.add(0, contactWrapper);
			}
		} else if ("Freestyle Shortcuts".equals(categoryName)) {
			// Freestyle shortcuts get no special entries, only their sorted tags.
			MixtureTagDAO tagDAO = new MixtureTagDAO(helper);

			for (Tag<MixtureInfo> tag : tagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon, "shortcut");
				result.add(wrapper);
			}

			Collections.sort(result);
		}

		return result;
	}

	/**
	 * Grid adapter over the activity's TagWrapper list, which it reads but never changes.
	 */
	class CategoryAdapter extends BaseAdapter {

		private Context context;

		private List<TagWrapper> tags;

		public CategoryAdapter(Context context, List<TagWrapper> tags) {
			this.context = context;
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public TagWrapper getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the item id; the click handler uses position, not this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.icon, null, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.label);

				decorateGridLabel(holder.label);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			TagWrapper tag = getItem(position);
			holder.label.setText(tag.name);
			BitmapUtils.decorateImageView(holder.icon, tag);

			// Both branches set colour and typeface because a recycled view keeps the previous
			// row's style. Without the else, a normal tag could show cyan and bold.
			if (tag.special) {
				holder.label.setTextColor(Color.CYAN);
				holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				holder.label.setTextColor(Color.WHITE);
				holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView label;
		}
	}
}
