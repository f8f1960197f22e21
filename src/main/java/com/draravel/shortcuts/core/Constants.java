package com.draravel.shortcuts.core;

import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.FileInfo;
import com.draravel.shortcuts.model.Taggable;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

public interface Constants {
	/**
	 * The log tag for Shortcuts.
	 */
	public static final String TAG = "com.draravel.shortcuts";

	/**
	 * The full package name of Shortcuts.
	 */
	public static final String FULL_PACKAGE_NAME = "com.draravel.shortcuts";

	/**
	 * Action to display application picker for picking an application.
	 */
	public static final String ACTION_APPPICKER = "com.draravel.shortcuts.AppPicker";

	/**
	 * The id column name for table.
	 */
	String ID = "_id";

	/**
	 * The database file name.
	 */
	public static final String DATABASE_NAME = "draravel.shortcuts.db";

	/**
	 * Shared preference file name.
	 */
	public static final String PREF_FILE = "pref.xml";

	/**
	 * General preferences.
	 */
	public static final String PREF_DONATE = "donate";
	/**
	 * These keys name stored preference values. Renaming one leaves values saved under the old key
	 * unread.
	 */
	public static final String PREF_GEN_LABEL = "label_lines";
	public static final String PREF_GEN_SORTING = "sorting";
	public static final String PREF_GEN_DEFAULT_STAR = "defaultStar";
	public static final String PREF_GEN_SHOWSTAR = "showStar";
	public static final String PREF_GEN_SHOWCLOSE = "showClose";

	public static final String PREF_APP_INIT = "appInitialized";
	public static final String PREF_APP_SPECIAL = "appSpecial";

	public static final String PREF_BOOKMARK_INIT = "bookmarkInitialized";
	public static final String PREF_BOOKMARK_SPECIAL = "bookmarkSpecial";

	public static final String PREF_CONTACT_INIT = "contactInitialized";
	public static final String PREF_CONTACT_SPECIAL = "contactSpecial";
	public static final String PREF_CONTACT_TYPE = "contactType";

	public static final String PREF_FILE_INIT = "fileInitialized";

	/**
	 * These values are strings so they can be compared with string preference values.
	 */
	public static final String SORTING_STARRED = "0";
	public static final String SORTING_ALPHA = "1";

	public static final String LABEL_LINE_NONE = "0";
	public static final String LABEL_LINE_ONE = "1";
	public static final String LABEL_LINE_TWO = "2";

	/**
	 * Extra values when start an activity.
	 */
	public static final String EXTRA_TAG_ID = "tag_id";
	public static final String EXTRA_CATEGORY_NAME = "category_name";

	/**
	 * App tags' table name.
	 */
	public static final String TABLE_APP = "apps";
	public static final String TABLE_APP_TAG = "appTags";

	public static final String TABLE_BOOKMARK = "bookmarks";
	public static final String TABLE_BOOKMARK_TAG = "bookmarkTags";

	public static final String TABLE_CONTACT = "contacts";
	public static final String TABLE_CONTACT_TAG = "contactTags";

	/**
	 * Mixture table name. It is for create freestyle shortcuts.
	 */
	public static final String TABLE_MIXTURE = "mixture";
	public static final String TABLE_MIXTURE_TAG = "mixtureTags";

	/**
	 * File/folder table name. This is for file/folder browser.
	 */
	public static final String TABLE_FILE = "file";
	public static final String TABLE_FILE_TAG = "fileTags";

	/**
	 * AdMob id.
	 */
	String ADMOB_ID = "YOUR_ADMOB_ID";

	/**
	 * Icons' bitmap data column name.
	 * 
	 */
	public static String ICON_BITMAP = "icon_bitmap";

	/**
	 * Icons' names column name.
	 * 
	 */
	public static String ICON_NAME = "icon_name";

	/**
	 * The columns names for all tags tables.
	 */
	interface TagColumns {
		/**
		 * Column names of the tag tables. Changing one changes which column is read in existing
		 * databases.
		 */
		String ID = "_id";
		String NAME = "name";
		String ICON = "icon";
		String IMAGE = "image";
	}

	/**
	 * The columns names for application table.
	 */
	interface AppColumns {
		/**
		 * Application identifiers in this table use the "package:activity" form from AppUtils.
		 */
		String ID = "_id";
		String NAME = "name";
		String ICON = "icon";
		String IDENTIFIER = "identifier";
		String VERSION_CODE = "versionCode";
		String TAGS = "tags";
		String STARRED = "starred";
	}

	/**
	 * The columns names for bookmark table.
	 */
	interface BookmarkColumns {
		String ID = "_id";
		String NAME = "name";
		String URL = "url";
		String TAGS = "tags";
		String STARRED = "starred";
	}

	/**
	 * The columns names for contact table.
	 */
	interface ContactColumns {
		String ID = "_id";
		String CONTACT_ID = "contact_id";
		String TAGS = "tags";
		String STARRED = "starred";
	}

	/**
	 * The columns names for mixture table.
	 */
	interface MixtureColumns {
		String ID = "_id";
		String TYPE = "type";
		String REF_INFO = "ref_info";
		String TAGS = "tags";
		String STARRED = "starred";
	}

	/**
	 * The columns names for file/folder table.
	 */
	interface FileColumns {
		String ID = "_id";
		String PATH = "path";
		String TAGS = "tags";
		String STARRED = "starred";
	}

	/**
	 * The value denotes the apps tables.
	 */
	public static final int TAG_APP = 0;

	/**
	 * The value denotes the bookmark tables.
	 */
	public static final int TAG_BOOKMARK = 1;

	/**
	 * The value denotes the contact tables.
	 */
	public static final int TAG_CONTACT = 2;

	/**
	 * Denote the category dir for apps.
	 */
	public static final int TYPE_APP_CATEGORY = 1;

	/**
	 * Denote the app for apps.
	 */
	public static final int TYPE_APP = 0;

	/**
	 * Denote the category for bookmarks.
	 */
	public static final int TYPE_BOOKMARK_CATEGORY = 3;

	/**
	 * Denote the bookmark.
	 */
	public static final int TYPE_BOOKMARK = 2;

	/**
	 * Denote the category for contacts.
	 */
	public static final int TYPE_CONTACT_CATEGORY = 5;

	/**
	 * Denote the contact.
	 */
	public static final int TYPE_CONTACT = 4;

	/**
	 * Denote a freestyle shortcut.
	 */
	public static final int TYPE_MIXTURE = 6;

	/**
	 * Denote a file item.
	 */
	public static final int TYPE_FILE = 7;

	/**
	 * Denote a file category item.
	 */
	public static final int TYPE_FILE_CATEGORY = 8;

	/**
	 * Shows all of the applications.
	 * 
	 */
	public static final String ALL_APPLICATIONS = "All Applications";
	/**
	 * The built-in category ids -1 to -9 are all distinct. A new built-in id must not reuse any of
	 * them.
	 */
	public static final int ALL_APPLICATIONS_ID = -9;

	/**
	 * GUIDE uses the same negative id range as the built-in categories.
	 */
	public static final int GUIDE = -8;

	/**
	 * Shows all of the bookmarks.
	 * 
	 */
	public static final String ALL_BOOKMARKS = "All Bookmarks";
	public static final int ALL_BOOKMARKS_ID = -2;

	/**
	 * Shows most visited bookmarks.
	 * 
	 */
	public static final String MOST_VISITED = "Most Visited";
	public static final int MOST_VISITED_ID = -1;

	/**
	 * Shows latest visited bookmarks.
	 * 
	 */
	public static final String LATEST_VISITED = "Latest Visited";
	public static final int LATEST_VISITED_ID = -3;

	/**
	 * Shows all of the contacts.
	 * 
	 */
	public static final String ALL_CONTACTS = "All Contacts";
	public static final int ALL_CONTACTS_ID = -4;

	/**
	 * Favorite Contact category.
	 * 
	 */
	public static final String FAVORITE_CONTACTS = "Favorite Contacts";
	public static final int FAVORITE_CONTACTS_ID = -5;

	/**
	 * Most contacted.
	 */
	public static final String MOST_CONTACTED = "Most Contacted";
	public static final int MOST_CONTACTED_ID = -6;

	/**
	 * Latest contacted.
	 * 
	 */
	public static final String LATEST_CONTACTED = "Latest Contacted";
	public static final int LATEST_CONTACTED_ID = -7;

	/**
	 * The name on the general type selection when picker browsers.
	 * 
	 */
	public static final String PICKER_APP = "Applications";
	public static final String PICKER_BOOKMARK = "Bookmarks";
	public static final String PICKER_CONTACT = "Contacts";
	public static final String PICKER_MIXTURE = "Freestyle Shortcuts";
	public static final String PICKER_FILE = "Files";

	/**
	 * The descriptions on tag strucutre's subnodes;
	 */
	public static final String DESC_APPLICATION = "application";
	public static final String DESC_BOOKMARK = "bookmark";
	public static final String DESC_CONTACT = "contact";
	public static final String DESC_FILE = "file/folder";
	public static final String DESC_MIXTURE = "shortcut";

	public static final Comparator<String> stringComparator = new Comparator<String>() {

		@Override
		public int compare(String object1, String object2) {
			int result = 0;

			if (object1 == null) {
				result = -1;
			} else if (object2 == null) {
				result = 1;
			} else {
				// A null first argument sorts before a non-null one. Otherwise the comparison
				// ignores case, and lowercasing uses the default locale.
				result = object1.toLowerCase().compareTo(object2.toLowerCase());
			}

			return result;
		}
	};

	/**
	 * The comparator used to compare two Taggable objects; the starred one sorts first, the rest by their natural
	 * order.
	 * 
	 */
	public static final Comparator<Taggable> starredComparator = new Comparator<Taggable>() {

		@Override
		public int compare(Taggable object1, Taggable object2) {
			// Starred items come first; items with equal starred status fall back to Taggable's
			// natural order.
			if ((object1.starred && !object2.starred)) {
				return -1;
			} else if (!object1.starred && object2.starred) {
				return 1;
			} else {
				return object1.compareTo(object2);
			}
		}
	};

	/**
	 * The comparator used to compare two contact info objects based on the contact's name.
	 * 
	 */
	public static final Comparator<ContactInfo> contactComparator = new Comparator<ContactInfo>() {
		// The collator is created once with the default locale, so names are ordered by that
		// locale's rules.
		Collator collator = Collator.getInstance();

		@Override
		public int compare(ContactInfo c1, ContactInfo c2) {
			// A null contact or null name sorts after the named ones, and equal to another null.
			if (c1 == null || c2 == null || c1.name == null || c2.name == null) {
				return (c1 == null || c1.name == null ? 1 : 0) - (c2 == null || c2.name == null ? 1 : 0);
			} else {
				return collator.compare(c1.name, c2.name);
			}
		}

	};
	/**
	 * The comparator that used to compare two contact info objects based on their starred status and name.
	 * 
	 */
	public static final Comparator<ContactInfo> starredContactComparator = new Comparator<ContactInfo>() {

		@Override
		public int compare(ContactInfo object1, ContactInfo object2) {
			// Starred contacts come first, then contacts are ordered by name through
			// contactComparator.
			if ((object1.starred && !object2.starred)) {
				return -1;
			} else if (!object1.starred && object2.starred) {
				return 1;
			} else {
				return Constants.contactComparator.compare(object1, object2);
			}
		}
	};

	/**
	 * The file/folder comparator that compare directory and file first, and compare their names after
	 * 
	 */
	public static final Comparator<FileInfo> fileComparator = new Comparator<FileInfo>() {
		Collator collator = Collator.getInstance();

		@Override
		public int compare(FileInfo c1, FileInfo c2) {
			int result = 0;

			// Any null object, name or path compares equal to anything.
			if (c1 == null || c2 == null || c1.name == null || c2.name == null || c1.path == null || c2.path == null) {
				return result;
			}

			// Every comparison queries the file system. A path that no longer exists is treated as
			// a file.
			File f1 = new File(c1.path);
			File f2 = new File(c2.path);

			// Directories sort before files, and entries of the same kind are ordered by name.
			if (f1.isDirectory() && !f2.isDirectory()) {
				result = -1;
			} else if (!f1.isDirectory() && f2.isDirectory()) {
				result = 1;
			} else {
				result = collator.compare(c1.name, c2.name);
			}

			return result;
		}

	};

	/**
	 * The file/folder comparator that compare starred and then their names
	 */
	public static final Comparator<FileInfo> starredFileComparator = new Comparator<FileInfo>() {
		@Override
		public int compare(FileInfo object1, FileInfo object2) {
			// Starred entries come first, then fileComparator decides.
			if ((object1.starred && !object2.starred)) {
				return -1;
			} else if (!object1.starred && object2.starred) {
				return 1;
			} else {
				return Constants.fileComparator.compare(object1, object2);
			}
		}
	};

	public static final String PACKAGE = "package";

	/**
	 * Default icon file name for app tag.
	 */
	public static final String ICON_APP_TAG_DEFAULT = "tag_manager";

	/**
	 * Default icon file name for bookmark tag.
	 */
	public static final String ICON_BOOKMARK_TAG_DEFAULT = "tag_chrome";

	/**
	 * Default icon file name for contact tag.
	 */
	public static final String ICON_CONTACT_TAG_DEFAULT = "tag_contact";

	/**
	 * Default icon file name for contact.
	 */
	public static final String ICON_CONTACT_DEFAULT = "tag_im";

	/**
	 * Default icon file name for bookmark.
	 */
	public static final String ICON_BOOKMARK_DEFAULT = "tag_web";

	/**
	 * Default icon file name for freestyle shortcut tag.
	 */
	public static final String ICON_MIXTURE_TAG_DEFAULT = "tag_organizer";

	/**
	 * Default icon file name for file/folder tag.
	 */
	public static final String ICON_FILE_TAG_DEFAULT = "tag_monitor";
}
