/*
 * An abstract launcher screen that shows four fixed groups, for applications, bookmarks, contacts
 * and freestyle (mixture) shortcuts, in an expandable list, each filled with the tags stored in
 * the database and the number of items under each tag. The application, bookmark and contact
 * groups show a single guide entry until their flag in "pref.xml" is set; tapping that entry opens
 * the matching shortcuts screen. Any other tapped tag goes to the subclass through createShortcut.
 * A context menu on a group row goes to the subclass through createCategoryShortcut. The list is
 * rebuilt on every resume, and an ad banner is added unless the "donate" preference is true.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.IContainer;
import com.draravel.shortcuts.core.POJOExpandableListAdapter;
import com.draravel.shortcuts.core.ShortcutsUtils;
import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.db.BookmarkTagDAO;
import com.draravel.shortcuts.db.ContactDAO;
import com.draravel.shortcuts.db.ContactTagDAO;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.db.ShortcutsDBHelper;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.TagWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Launcher extends Activity {

	/**
	 * Groups are Category objects and children are their TagWrapper lists; onResume swaps in a
	 * freshly built list.
	 */
	private POJOExpandableListAdapter<Category, TagWrapper> adapter;
	/**
	 * Opened in onCreate and passed to every DAO built in prepareContents. It stays null if
	 * onPreCreate returns true, which is why onDestroy checks it.
	 */
	private SQLiteOpenHelper helper;

	/**
	 * The click and context-menu handlers index into this list by group position, so it must be
	 * the same list the adapter holds; onResume replaces both together.
	 */
	private List<Category> categories;

	/**
	 * Null when "donate" was true at creation; onResume and onConfigurationChanged only act on the
	 * banner when it is non-null.
	 */
	private AdView adView;

	/**
	 * Returning true ends onCreate right after super.onCreate, before the layout, database helper
	 * or adapter are created.
	 */
	protected abstract boolean onPreCreate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (onPreCreate()) {
			return;
		}

		setContentView(R.layout.launcher);

		boolean donate = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("donate", false);
		if (!donate) {
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			adView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			adView.setGravity(Gravity.CENTER);
			// The banner is appended as the last child of the main LinearLayout, below the views
			// the layout already holds.
			LinearLayout layout = (LinearLayout) findViewById(R.id.main);
			layout.addView(adView);
		}

		// Must run before prepareContents, which hands this helper to every DAO it creates.
		helper = new ShortcutsDBHelper(this);

		categories = prepareContents();

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.entryList);

		// Uses the view-holder pattern: newGroupView and newChildView attach a holder with setTag,
		// and the bind methods read it back instead of calling findViewById on each bind.
		adapter = new POJOExpandableListAdapter<Category, TagWrapper>(this,
				categories, R.layout.category, R.layout.item) {
			@Override
			protected void bindChildView(View v, TagWrapper tag) {
				final TagViewHolder holder = (TagViewHolder) v.getTag();
				BitmapUtils.decorateImageView(holder.icon, tag);

				// GUIDE marks a guide entry, whose text can be longer than a tag name. Views are
				// recycled, so the single-line setting must be reset for every row.
				if (tag.id == Constants.GUIDE) {
					holder.name.setSingleLine(false);
				} else {
					holder.name.setSingleLine(true);
				}

				holder.name.setText(tag.name);

				if (tag.special) {
					holder.name.setTextColor(Color.CYAN);
				} else {
					holder.name.setTextColor(Color.WHITE);
				}

				// A negative count hides the count line completely; zero or more shows it.
				if (tag.count < 0) {
					holder.number.setVisibility(View.GONE);
				} else {
					holder.number.setVisibility(View.VISIBLE);

					// Only the plural form adds an "s": count 3 with desc "bookmark" gives "3
					// bookmarks", count 1 gives "1 bookmark", and count 0 also gives "0 bookmark".
					if (tag.count <= 1) {
						holder.number.setText(new StringBuilder().append(
								tag.count + " ").append(tag.desc).toString());
					} else {
						holder.number.setText(new StringBuilder().append(
								tag.count + " ").append(tag.desc).append("s")
								.toString());
					}
				}
			}

			@Override
			protected void bindGroupView(View v, Category container) {
				final CategoryViewHolder holder = (CategoryViewHolder) v
						.getTag();
				holder.name.setText(container.name);
			}

			@Override
			protected View newChildView(ViewGroup parent, TagWrapper t) {
				final View view = super.newChildView(parent, t);
				final TagViewHolder tagHolder = new TagViewHolder();
				tagHolder.icon = (ImageView) view.findViewById(R.id.icon);
				tagHolder.name = (TextView) view
						.findViewById(R.id.titleTextView);
				tagHolder.number = (TextView) view
						.findViewById(R.id.tagsTextView);
				view.setTag(tagHolder);
				return view;
			}

			@Override
			protected View newGroupView(ViewGroup parent, Category category) {
				final View view = super.newGroupView(parent, category);
				final CategoryViewHolder categoryHolder = new CategoryViewHolder();
				categoryHolder.name = (TextView) view
						.findViewById(R.id.titleTextView);
				view.setTag(categoryHolder);
				return view;
			}

			final class CategoryViewHolder {
				TextView name;
			}

			final class TagViewHolder {
				ImageView icon;
				TextView name;
				TextView number;
			}
		};

		listView.setAdapter(adapter);

		registerForContextMenu(listView);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions map straight onto categories and its tags because the adapter was
				// given this same list.
				Category category = categories.get(groupPosition);

				TagWrapper tag = category.tags.get(childPosition);

				// A GUIDE entry whose desc matches none of the four values falls through to
				// createShortcut like an ordinary tag.
				if (tag.id == Constants.GUIDE) {
					String className = null;
					if ("application".equals(tag.desc)) {
						className = AppShortcuts.class.getName();
					} else if ("bookmark".equals(tag.desc)) {
						className = BookmarkShortcuts.class.getName();
					} else if ("contact".equals(tag.desc)) {
						className = ContactShortcuts.class.getName();
					} else if ("file/folder".equals(tag.desc)) {
						className = FileShortcuts.class.getName();
					}
					if (className != null) {
						Intent intent = new Intent();
						intent.setClassName(Launcher.this, className);
						startActivity(intent);
						return true;
					}
				}

				createShortcut(tag);

				return true;
			}

		});

		// Every group starts expanded, so all tags are visible without tapping the headers.
		for (int i = 0; i < categories.size(); i++) {
			listView.expandGroup(i);
		}

		Toast.makeText(this, R.string.launcherToast, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a new list on each call, always in the order applications, bookmarks, contacts,
	 * mixture, so group indexes 0 to 3 keep the same meaning. The mixture group has no guide entry
	 * and stays empty when no mixture tags exist.
	 */
	private List<Category> prepareContents() {

		List<Category> categories = new ArrayList<Category>();

		Category appCategory = new Category(getString(R.string.appShortcuts));
		Category bookmarkCategory = new Category(
				getString(R.string.bookmarkShortcuts));
		Category contactCategory = new Category(
				getString(R.string.contactShortcuts));
		Category mixtureCategory = new Category(
				getString(R.string.freestyleShortcuts));

		// The initialization flags live in the private "pref.xml" file, not in the default
		// preferences where "donate" is read.
		SharedPreferences sp = getSharedPreferences("pref.xml", MODE_PRIVATE);

		boolean appInit = sp.getBoolean("appInitialized", false);
		boolean bookmarkInit = sp.getBoolean("bookmarkInitialized", false);
		boolean contactInit = sp.getBoolean("contactInitialized", false);

		// application shortcuts
		if (appInit) {
			AppTagDAO appTagDAO = new AppTagDAO(helper);
			AppDAO appDAO = new AppDAO(helper);
			// Runs one count query per tag. The tags come from a map's values, so their order is
			// fixed only by the sort below.
			for (Tag<AppInfo> tag : appTagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon,
						"application");
				wrapper.count = appDAO.queryAppInfoCount(tag.name);
				appCategory.tags.add(wrapper);
			}

			// Sorting happens before the default entry is inserted, so the sort cannot move that
			// entry away from the head.
			Collections.sort(appCategory.tags);

			TagWrapper appWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.ALL_APPLICATIONS_ID);
			appCategory.tags.add(0, appWrapper);

		} else {
			// Before initialization the category holds only one guide entry (id GUIDE). Its desc
			// tells the click handler which screen to open.
			String appGuide = getText(R.string.guide) + " "
					+ getText(R.string.appShortcuts).toString().toLowerCase();
			TagWrapper wrapper = new TagWrapper(Constants.GUIDE, appGuide, "tag_manager",
					"application");
			appCategory.tags.add(wrapper);
		}
		categories.add(appCategory);

		// bookmark shortcuts
		if (bookmarkInit) {
			BookmarkTagDAO bookmarkTagDAO = new BookmarkTagDAO(helper);
			BookmarkDAO bookmarkDAO = new BookmarkDAO(helper);

			for (Tag<BookmarkInfo> tag : bookmarkTagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon,
						"bookmark");
				// The count here is the size of the full query result, whereas application counts
				// come from a dedicated count query.
				wrapper.count = bookmarkDAO.queryBookmarkInfo(tag.name).size();
				bookmarkCategory.tags.add(wrapper);
			}

			Collections.sort(bookmarkCategory.tags);

			// Each add(0, ...) pushes earlier inserts down, so the final head order is All
			// Bookmarks, Latest Visited, Most Visited.
			TagWrapper bookmarkWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.MOST_VISITED_ID);
			bookmarkCategory.tags.add(0, bookmarkWrapper);
			bookmarkWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.LATEST_VISITED_ID);
			bookmarkCategory.tags.add(0, bookmarkWrapper);
			bookmarkWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.ALL_BOOKMARKS_ID);
			bookmarkCategory.tags.add(0, bookmarkWrapper);
		} else {
			String bookmarkGuide = getText(R.string.guide)
					+ " "
					+ getText(R.string.bookmarkShortcuts).toString()
							.toLowerCase();
			TagWrapper wrapper = new TagWrapper(Constants.GUIDE, bookmarkGuide,
					"tag_chrome", "bookmark");
			bookmarkCategory.tags.add(wrapper);
		}
		categories.add(bookmarkCategory);

		// contact shortcuts
		if (contactInit) {
			ContactTagDAO contactTagDAO = new ContactTagDAO(helper);
			ContactDAO contactDAO = new ContactDAO(helper);

			for (Tag<ContactInfo> tag : contactTagDAO.getTags().values()) {
				TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon,
						"contact");
				wrapper.count = contactDAO.queryContactInfo(tag.name).size();
				contactCategory.tags.add(wrapper);
			}

			Collections.sort(contactCategory.tags);

			// Inserting at index 0 each time leaves the head order as All Contacts, Most Contacted,
			// Latest Contacted, Favorite Contacts.
			TagWrapper contactWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.FAVORITE_CONTACTS_ID);
			contactCategory.tags.add(0, contactWrapper);
			contactWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.LATEST_CONTACTED_ID);
			contactCategory.tags.add(0, contactWrapper);
			contactWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.MOST_CONTACTED_ID);
			contactCategory.tags.add(0, contactWrapper);
			contactWrapper = ShortcutsUtils.getDefaultTagWrapper(Constants.ALL_CONTACTS_ID);
			contactCategory.tags.add(0, contactWrapper);
		} else {
			String contactGuide = getText(R.string.guide)
					+ " "
					+ getText(R.string.contactShortcuts).toString()
							.toLowerCase();
			TagWrapper wrapper = new TagWrapper(Constants.GUIDE, contactGuide,
					"tag_contact", "contact");
			contactCategory.tags.add(wrapper);
		}
		categories.add(contactCategory);

		// mixture shortcuts
		MixtureTagDAO mixtureTagDAO = new MixtureTagDAO(helper);
		MixtureDAO mixtureDAO = new MixtureDAO(helper);

		// desc "shortcut" makes rows read, for example, "2 shortcuts".
		for (Tag<MixtureInfo> tag : mixtureTagDAO.getTags().values()) {
			TagWrapper wrapper = new TagWrapper(tag.id, tag.name, tag.icon,
					"shortcut");
			wrapper.count = mixtureDAO.queryMixtureInfo(tag.name).size();
			mixtureCategory.tags.add(wrapper);
		}

		Collections.sort(mixtureCategory.tags);

		categories.add(mixtureCategory);

		return categories;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilding on resume picks up tags and items changed on other screens. The field is
		// replaced along with the adapter input so the handlers index the list being shown.
		categories = prepareContents();
		adapter.setContainers(categories);
		adapter.notifyDataSetChanged();

		// If "donate" was set after creation, the existing banner is hidden rather than removed.
		// Otherwise it is shown again and a fresh ad is requested on each resume.
		if (adView != null) {
			boolean donate = PreferenceManager.getDefaultSharedPreferences(
					this).getBoolean("donate", false);
			if (donate) {
				adView.setVisibility(View.GONE);
			} else {
				adView.setVisibility(View.VISIBLE);
				AdRequest request = new AdRequest();
				adView.loadAd(request);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean donate = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("donate", false);
		// Nothing happens when "donate" is true or no banner was created. Otherwise the old banner
		// is stopped, removed and destroyed, and a new one is added at the end of the layout and
		// loaded. Any Throwable during this is caught and ignored, so the layout may be left at
		// whatever step was reached.
		if (!donate && adView != null) {
			try {
				adView.stopLoading();
				LinearLayout layout = (LinearLayout) findViewById(R.id.main);
				layout.removeView(adView);
				adView.destroy();
				adView = new AdView(this, AdSize.SMART_BANNER,
						"YOUR_AD_UNIT_ID");
				adView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				adView.setGravity(Gravity.CENTER);
				layout.addView(adView);

				AdRequest request = new AdRequest();
				adView.loadAd(request);
			} catch (Throwable t) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// helper is null when onPreCreate ended onCreate early.
		if (helper != null) {
			helper.close();
		}
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The context menu is registered on the ExpandableListView, so the menu info it delivers
		// has this type.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		int type = ExpandableListView
				.getPackedPositionType(info.packedPosition);

		// Only group rows are acted on; child rows reach none of this method's own code.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			int group = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			Category category = categories.get(group);
			createCategoryShortcut(category);
		}
	}

	/**
	 * Called for every tapped tag except a GUIDE entry that opened a shortcuts screen.
	 */
	protected abstract void createShortcut(TagWrapper tag);

	protected abstract void createCategoryShortcut(Category category);

	/**
	 * A group row: getChildren returns the live tags list, so entries added in prepareContents are
	 * exactly what the adapter shows.
	 */
	class Category implements IContainer<TagWrapper> {

		public String name;

		public List<TagWrapper> tags = new ArrayList<TagWrapper>();

		public Category(String name) {
			this.name = name;
		}

		@Override
		public List<TagWrapper> getChildren() {
			return tags;
		}

	}

}
