/*
 * Builds widget and launcher-shortcut data for a tag. A widget's type string and tag id are kept
 * in default shared preferences under keys suffixed with the widget id. decorateWidgetViews reads
 * them back, generateShortcutValues turns type and id into a map of class, id, label, icon and
 * optional category, and generateShortcutIntent turns that map into a launch intent. The five
 * known types each open their own picker, and any other type is handled as a category opened by
 * CategoryPicker. Negative tag ids resolve through a lazily built static table of default tags,
 * and other ids through a DAO chosen by type.
 */
package com.draravel.shortcuts.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.draravel.shortcuts.AppPicker;
import com.draravel.shortcuts.BookmarkPicker;
import com.draravel.shortcuts.CategoryPicker;
import com.draravel.shortcuts.ContactPicker;
import com.draravel.shortcuts.FilePicker;
import com.draravel.shortcuts.MixturePicker;
import com.draravel.shortcuts.R;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.BookmarkTagDAO;
import com.draravel.shortcuts.db.ContactTagDAO;
import com.draravel.shortcuts.db.FileTagDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.db.ShortcutsDBHelper;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.TagWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class ShortcutsUtils {

	/**
	 * Keys of the map built by generateShortcutValues and read by the intent builders.
	 */
	public static final String KEY_LABEL = "label";
	public static final String KEY_ICON = "icon";
	public static final String KEY_CLASS = "class";
	public static final String KEY_ID = "id";
	public static final String KEY_CATEGORY = "category";

	/**
	 * The widget id is appended to these prefixes, so widget 7 uses "pref_tag_type7" and
	 * "pref_tag_id7".
	 */
	private static final String PREF_WIDGET_TYPE = "pref_tag_type";
	private static final String PREF_WIDGET_ID = "pref_tag_id";

	private static Map<Integer, TagWrapper> defaultTags;

	public static void saveWidgetInfo(Context context, int appWidgetId, String type, int tagId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_WIDGET_TYPE + appWidgetId, type);
		editor.putInt(PREF_WIDGET_ID + appWidgetId, tagId);
		editor.commit();
	}

	/**
	 * A widget counts as set up once a non-empty type is stored; a missing key yields "" and so
	 * false. The tag id is not checked, since its default is also a plain 0.
	 */
	public static boolean isInitialized(Context context, int appWidgetId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String tagName = prefs.getString(PREF_WIDGET_TYPE + appWidgetId, "");
		return tagName != null && tagName.length() > 0;
	}

	public static void deleteWidgetInfo(Context context, int appWidgetId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PREF_WIDGET_TYPE + appWidgetId);
		editor.remove(PREF_WIDGET_ID + appWidgetId);
		editor.commit();
	}

	public static void decorateWidgetViews(Context context, int appWidgetId, RemoteViews remoteViews) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String type = prefs.getString(PREF_WIDGET_TYPE + appWidgetId, "");
		// A missing id falls back to 0.
		int tagId = prefs.getInt(PREF_WIDGET_ID + appWidgetId, 0);

		// Passing true makes non-category types take their label and icon from the stored or
		// default tag.
		Map<String, Object> values = generateShortcutValues(context, type, tagId, true);

		Intent intent = generateShortcutIntent(context, values);
		// Using the widget id as request code keeps a separate PendingIntent per widget, since
		// equal intents with the same request code would share one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
		remoteViews.setTextViewText(R.id.appwidget_text, (String) values.get(ShortcutsUtils.KEY_LABEL));
		Object icon = values.get(ShortcutsUtils.KEY_ICON);
		// The icon is either a drawable name (categories and default tags), resolved through
		// RDrawableUtils, or a Bitmap; any other value, null included, leaves the image as it was.
		if (icon instanceof String) {
			remoteViews
			        .setImageViewResource(R.id.appwidget_image, RDrawableUtils.getDrawableResourceId((String) icon));
		} else if (icon instanceof Bitmap) {
			remoteViews.setImageViewBitmap(R.id.appwidget_image, (Bitmap) icon);
		}
	}

	/**
	 * Wraps the launch intent as EXTRA_SHORTCUT_INTENT, with the label as EXTRA_SHORTCUT_NAME and
	 * the icon added by BitmapUtils using the display density.
	 */
	public static Intent generatePendingIntentFromValues(Context context, Map<String, Object> values) {
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String) values.get(ShortcutsUtils.KEY_LABEL));
		BitmapUtils.decorateShortcutIntent(intent, context, values.get(ShortcutsUtils.KEY_ICON),
		        (String) values.get(ShortcutsUtils.KEY_LABEL), context.getResources().getDisplayMetrics().density);
		Intent shortcutIntent = generateShortcutIntent(context, values);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		return intent;
	}

	/**
	 * Needs KEY_CLASS and KEY_ID in the map; a missing KEY_ID makes the Integer unboxing throw
	 * NullPointerException. generateShortcutValues always puts both.
	 */
	private static Intent generateShortcutIntent(Context context, Map<String, Object> values) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(context, (String) values.get(KEY_CLASS));
		shortcutIntent.putExtra("tag_id", ((Integer) values.get(KEY_ID)).intValue());
		// Only category maps with a matched label carry a non-null category, so other intents get
		// no category_name extra.
		String category = (String) values.get(KEY_CATEGORY);
		if (category != null) {
			shortcutIntent.putExtra("category_name", category);
		}

		// NEW_TASK lets the intent start from outside an activity, such as a widget or launcher,
		// and CLEAR_TOP reuses an existing instance of the picker.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

		return shortcutIntent;
	}

	/**
	 * With getRealIcon false, a non-category type yields only KEY_ID and KEY_CLASS, so its label
	 * and icon read as null.
	 */
	public static Map<String, Object> generateShortcutValues(Context context, String type, int tagId,
	        boolean getRealIcon) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(KEY_ID, tagId);

		boolean category = false;
		if ("application".equals(type))
			values.put(KEY_CLASS, AppPicker.class.getName());
		else if ("bookmark".equals(type))
			values.put(KEY_CLASS, BookmarkPicker.class.getName());
		else if ("contact".equals(type))
			values.put(KEY_CLASS, ContactPicker.class.getName());
		else if ("file/folder".equals(type))
			values.put(KEY_CLASS, FilePicker.class.getName());
		else if ("shortcut".equals(type))
			values.put(KEY_CLASS, MixturePicker.class.getName());
		else {
			// For any other type the string is compared with localized resource strings. The
			// English label is also stored as the category, and with no match, label, icon and
			// category stay null.
			values.put(KEY_CLASS, CategoryPicker.class.getName());

			String appType = context.getString(R.string.appShortcuts);
			String bookmarkType = context.getString(R.string.bookmarkShortcuts);
			String contactType = context.getString(R.string.contactShortcuts);
			String fileType = context.getString(R.string.fileShortcuts);
			String mixtureType = context.getString(R.string.freestyleShortcuts);

			String label = null;
			String icon = null;
			if (appType.equals(type)) {
				label = "Applications";
				icon = "tag_manager";
			} else if (bookmarkType.equals(type)) {
				label = "Bookmarks";
				icon = "tag_chrome";
			} else if (contactType.equals(type)) {
				label = "Contacts";
				icon = "tag_contact";
			} else if (fileType.equals(type)) {
				label = "Files";
				icon = "tag_monitor";
			} else if (mixtureType.equals(type)) {
				label = "Freestyle Shortcuts";
				icon = "tag_organizer";
			}
			values.put(KEY_LABEL, label);
			values.put(KEY_CATEGORY, label);
			values.put(KEY_ICON, icon);
			// Marking the map as a category skips the tag lookup below, because its label and icon
			// are already set.
			category = true;
		}

		if (!category && getRealIcon) {
			// Negative ids name built-in tags in the static table; an id missing from the table
			// leaves label and icon unset.
			if (tagId < 0) {
				TagWrapper wrapper = getDefaultTagWrapper(tagId);
				if (wrapper != null) {
					values.put(KEY_LABEL, wrapper.name);
					values.put(KEY_ICON, wrapper.icon);
				}
			} else {
				// The helper is opened for this one lookup and closed right after it.
				SQLiteOpenHelper dbHelper = new ShortcutsDBHelper(context);

				TagDAO<?> dao = null;
				if ("application".equals(type)) {
					dao = new AppTagDAO(dbHelper);
				} else if ("bookmark".equals(type)) {
					dao = new BookmarkTagDAO(dbHelper);
				} else if ("contact".equals(type)) {
					dao = new ContactTagDAO(dbHelper);
				} else if ("file/folder".equals(type)) {
					dao = new FileTagDAO(dbHelper);
				} else if ("shortcut".equals(type)) {
					dao = new MixtureTagDAO(dbHelper);
				}

				if (dao != null) {
					Tag<?> tag = dao.getTag(tagId);
					// If no tag has this id, label and icon stay unset, and a widget then shows
					// null text.
					if (tag != null) {
						values.put(KEY_LABEL, tag.name);
						values.put(KEY_ICON, tag.icon);
					}
				}
				dbHelper.close();
			}
		}

		return values;
	}

	public static TagWrapper getDefaultTagWrapper(int tagId) {
		// Built on first use and kept for the life of the process. Each entry holds a display
		// name, a drawable name, a type string and a boolean flag, and ids missing from the table
		// return null.
		if (defaultTags == null) {
			defaultTags = new HashMap<Integer, TagWrapper>();
			defaultTags.put(Constants.ALL_APPLICATIONS_ID, new TagWrapper(Constants.ALL_APPLICATIONS_ID, "All Applications", "tag_manager", "application", true));

			defaultTags.put(Constants.MOST_VISITED_ID, new TagWrapper(Constants.MOST_VISITED_ID, "Most Visited", "tag_chrome", "bookmark", true));
			defaultTags.put(Constants.LATEST_VISITED_ID, new TagWrapper(Constants.LATEST_VISITED_ID, "Latest Visited", "tag_chrome", "bookmark", true));
			defaultTags.put(Constants.ALL_BOOKMARKS_ID, new TagWrapper(Constants.ALL_BOOKMARKS_ID, "All Bookmarks", "tag_chrome", "bookmark", true));

			defaultTags.put(Constants.LATEST_CONTACTED_ID, new TagWrapper(Constants.LATEST_CONTACTED_ID, "Latest Contacted", "tag_contact", "contact", true));
			defaultTags.put(Constants.MOST_CONTACTED_ID, new TagWrapper(Constants.MOST_CONTACTED_ID, "Most Contacted", "tag_contact", "contact", true));
			defaultTags.put(Constants.ALL_CONTACTS_ID, new TagWrapper(Constants.ALL_CONTACTS_ID, "All Contacts", "tag_contact", "contact", true));
			defaultTags.put(Constants.FAVORITE_CONTACTS_ID, new TagWrapper(Constants.FAVORITE_CONTACTS_ID, "Favorite Contacts", "tag_contact", "contact", true));
		}

		return defaultTags.get(tagId);
	}

}
