/*
 * Resolves stored mixture entries against their live sources and builds the dialogs that edit
 * which items a mixture tag holds. decorateMixtureInfos walks a list of entries and looks each one
 * up by its type and ref_info string. The lookup source is a DAO, the phone contacts, the browser
 * bookmarks, the file-manager set or the installed-app identifiers. It fills in name and icon, and
 * drops entries whose source is gone. The four lookup results are cached in fields that only
 * decorateMixtureInfos resets, and DAOs other than mixtureDAO are created on first use and then
 * kept. getMultiSelectionDialog lists the candidates of one type, pre-checks those already tagged,
 * and on OK writes the changes through mixtureDAO before asking the activity to refresh.
 */
package com.draravel.shortcuts.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.draravel.shortcuts.BaseActivity;
import com.draravel.shortcuts.R;
import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.db.BookmarkTagDAO;
import com.draravel.shortcuts.db.ContactAPI;
import com.draravel.shortcuts.db.ContactTagDAO;
import com.draravel.shortcuts.db.FileDAO;
import com.draravel.shortcuts.db.FileTagDAO;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.BaseDialog;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.FileInfo;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MixtureHelper {

	/**
	 * Keyed by the string a bookmark entry stores in ref_info, which the bookmark dialog writes as
	 * the URL; this and the three cache fields below are reset by clearCache and refilled by their
	 * getters.
	 */
	private Map<String, BookmarkInfo> browserBookmarkMap; // initialized lazy

	/**
	 * Keyed by contact id; decorateMixtureInfos parses a contact entry's ref_info with
	 * Long.parseLong to look it up.
	 */
	private Map<Long, ContactInfo> phoneContactMap; // initialized lazy

	/**
	 * Paths known to the file manager; a file entry is kept only if its path is in this set and
	 * also exists on disk.
	 */
	private Set<String> fmFiles; // initialized lazy

	/**
	 * Identifiers from AppUtils.getAvailableIdentifiers; an app entry whose identifier is absent
	 * is dropped, and app candidates outside the set are not offered.
	 */
	private Set<String> appIdentifiers; // initialized lazy

	/**
	 * Passed to every DAO this class creates.
	 */
	private SQLiteOpenHelper helper;

	/**
	 * Supplies resources and the context for the contact, bookmark, file-manager and app queries;
	 * it is refreshed after a dialog's OK only when it is a BaseActivity.
	 */
	private Activity activity;

	/**
	 * Created on first use by getAppDAO; the other DAO fields below follow the same pattern
	 * through their getters or getTagDAO.
	 */
	private AppDAO appDAO;

	private BookmarkDAO bookmarkDAO;

	private FileDAO fileDAO;

	private TagDAO<?> appTagDAO;

	private TagDAO<?> bookmarkTagDAO;

	private TagDAO<?> contactTagDAO;

	private TagDAO<?> mixtureTagDAO;

	private TagDAO<?> fileTagDAO;

	/**
	 * May be null for decorateMixtureInfos, which then keeps stale rows; getMultiSelectionDialog
	 * calls it without a check.
	 */
	private MixtureDAO mixtureDAO;

	/**
	 * Nothing is queried here; every lookup and DAO waits until first needed.
	 */
	public MixtureHelper(SQLiteOpenHelper helper, MixtureDAO mixtureDAO, Activity activity) {
		this.helper = helper;
		this.activity = activity;
		this.mixtureDAO = mixtureDAO;
	}

	/**
	 * Mutates the given list in place: entries that still resolve get name and icon, the rest are
	 * removed. Caches are cleared first, so each call sees current bookmarks, contacts, files and
	 * apps. App, tag and contact entries parse ref_info as a number, so a non-numeric value throws
	 * NumberFormatException. Types outside the switch are kept unchanged.
	 */
	public void decorateMixtureInfos(List<MixtureInfo> mixtureInfos) {
		clearCache();

		// Collected rather than removed inside the loop, because removing from the list during the
		// for-each would throw ConcurrentModificationException.
		List<MixtureInfo> removedInfos = new ArrayList<MixtureInfo>();

		for (MixtureInfo info : mixtureInfos) {
			switch (info.type) {
			case Constants.TYPE_APP: {
				// An app entry's ref_info holds the AppInfo row id as a decimal string.
				AppInfo appInfo = getAppDAO().getAppInfoById(Integer.parseInt(info.ref_info));

				if (appInfo == null) {
					removedInfos.add(info);
				} else if (!getAppIdentifiers().contains(appInfo.identifier)) {
					removedInfos.add(info);

					if (appInfo.tags.size() == 0) {
						getAppDAO().deleteAppInfo(appInfo);
					}
				} else {
					info.name = appInfo.name;
					info.icon = appInfo.icon;
				}

				break;
			}
			case Constants.TYPE_APP_CATEGORY:
			case Constants.TYPE_BOOKMARK_CATEGORY:
			case Constants.TYPE_CONTACT_CATEGORY:
			case Constants.TYPE_MIXTURE:
			case Constants.TYPE_FILE_CATEGORY: {
				TagDAO<?> tagDao = getTagDAO(info.type);
				Tag<?> tag;

				// The assignment in the condition runs only when tagDao is non-null, so an entry
				// is dropped both for an unmapped type and for a tag id that no longer exists.
				if (tagDao == null || (tag = tagDao.getTag(Integer.parseInt(info.ref_info))) == null) {
					removedInfos.add(info);
				} else {
					info.name = tag.name;
					info.icon = tag.icon;
				}

				break;
			}
			case Constants.TYPE_BOOKMARK: {
				// Set before the lookup, so even an entry that is then removed carries this icon.
				info.icon = "tag_web";

				// Only unnamed bookmark entries are checked against the browser; an entry that
				// already has a name is kept without any lookup.
				if (info.name == null) {
					BookmarkInfo bookmark = getBrowserBookmarkMap().get(info.ref_info);

					if (bookmark == null) {
						removedInfos.add(info);
					} else {
						info.name = bookmark.name;
						// The resolved name is also stored through BookmarkDAO under the same
						// ref_info.
						getBookmarkDAO().updateBookmarkName(bookmark.name, info.ref_info);
					}
				}

				break;
			}
			case Constants.TYPE_FILE: {
				File file = new File(info.ref_info);

				// Short-circuit order means the file-manager set is queried only for files that
				// exist on disk.
				if (!file.exists() || !getFMFiles().contains(info.ref_info)) {
					removedInfos.add(info);
				} else {
					info.name = FileUtils.getFileName(info.ref_info);
					// info.icon gets a Drawable here but a resource name string in the other
					// cases, so readers of the field meet both kinds.
					info.icon = activity.getResources().getDrawable(FileUtils.getFileIconRes(info.ref_info));
				}

				break;
			}
			case Constants.TYPE_CONTACT: {
				// A contact entry stores the contact id, parsed as a long to match the map's keys.
				ContactInfo contact = getPhoneContactMap().get(Long.parseLong(info.ref_info));
				if (contact == null) {
					removedInfos.add(info);
				} else {
					info.name = contact.name;
					info.icon = "tag_im";
				}

				break;
			}
			}
		}

		// removeAll matches entries by MixtureInfo.equals.
		mixtureInfos.removeAll(removedInfos);

		// A removed entry is deleted from the database only when a mixtureDAO was given and the
		// entry has no tags; tagged entries stay stored but are left out of this list.
		for (MixtureInfo info : removedInfos) {
			if (mixtureDAO != null) {
				if (info.tags.size() == 0) {
					mixtureDAO.deleteMixtureInfo(info);
				}
			}
		}

	}

	/**
	 * Resets only the four lookup caches; DAO instances survive.
	 */
	private void clearCache() {
		browserBookmarkMap = null;
		phoneContactMap = null;
		fmFiles = null;
		appIdentifiers = null;
	}

	/**
	 * Queries the browser once per cache cycle and reuses the map afterwards.
	 */
	private Map<String, BookmarkInfo> getBrowserBookmarkMap() {
		if (browserBookmarkMap == null) {
			browserBookmarkMap = getBookmarkDAO().queryBrowserBookmarks(activity);
		}

		return browserBookmarkMap;
	}

	private Map<Long, ContactInfo> getPhoneContactMap() {
		if (phoneContactMap == null) {
			phoneContactMap = ContactAPI.getAPI().queryContacts(activity);
		}

		return phoneContactMap;
	}

	private AppDAO getAppDAO() {
		if (appDAO == null) {
			appDAO = new AppDAO(helper);
		}

		return appDAO;
	}

	private BookmarkDAO getBookmarkDAO() {
		if (bookmarkDAO == null) {
			bookmarkDAO = new BookmarkDAO(helper);
		}

		return bookmarkDAO;
	}

	private FileDAO getFileDAO() {
		if (fileDAO == null) {
			fileDAO = new FileDAO(helper);
		}

		return fileDAO;
	}

	/**
	 * Maps a category or mixture type to its tag DAO, creating each one once; any other type
	 * returns null.
	 */
	private TagDAO<?> getTagDAO(int type) {
		TagDAO<?> tagDAO = null;

		switch (type) {
		case Constants.TYPE_APP_CATEGORY:
			if (appTagDAO == null) {
				appTagDAO = new AppTagDAO(helper);
			}
			tagDAO = appTagDAO;
			break;
		case Constants.TYPE_BOOKMARK_CATEGORY:
			if (bookmarkTagDAO == null) {
				bookmarkTagDAO = new BookmarkTagDAO(helper);
			}
			tagDAO = bookmarkTagDAO;
			break;
		case Constants.TYPE_CONTACT_CATEGORY:
			if (contactTagDAO == null) {
				contactTagDAO = new ContactTagDAO(helper);
			}
			tagDAO = contactTagDAO;
			break;
		case Constants.TYPE_MIXTURE:
			if (mixtureTagDAO == null) {
				mixtureTagDAO = new MixtureTagDAO(helper);
			}
			tagDAO = mixtureTagDAO;
			break;
		case Constants.TYPE_FILE_CATEGORY:
			if (fileTagDAO == null) {
				fileTagDAO = new FileTagDAO(helper);
			}
			tagDAO = fileTagDAO;
			break;

		}

		return tagDAO;
	}

	/**
	 * Can return a set cached by an earlier decorateMixtureInfos call, since nothing here clears
	 * it.
	 */
	public Set<String> getFMFiles() {
		if (fmFiles == null) {
			fmFiles = FileDAO.queryFileManagerBookmarks(activity);
		}

		return fmFiles;
	}

	/**
	 * Builds, but does not show, a checklist of every candidate of the given type, with items
	 * already tagged with selectedTag pre-checked. ref_infos is captured by the OK listener, so
	 * the comparison uses the stored state from build time. Each checked item that is not yet
	 * stored is added, each unchecked stored item loses the tag name, and unchanged items cause no
	 * writes. Types outside the switch return null.
	 */
	@SuppressWarnings("unchecked")
	public Dialog getMultiSelectionDialog(final int type, final Tag<MixtureInfo> selectedTag) {
		// Keys are the stored ref_info strings: app and contact ids, tag ids, bookmark URLs or
		// file paths, matching what each OK handler writes.
		final Map<String, MixtureInfo> ref_infos = mixtureDAO.getMixtureInfosByTypeAndTag(type, selectedTag.name);

		BaseDialog result = null;

		switch (type) {
		case Constants.TYPE_APP: {
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			appInfos.addAll(getAppDAO().getAppInfos().values());
			Collections.sort(appInfos);

			List<MultiSelectionDialog.InfoWrapper<AppInfo>> appWrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<AppInfo>>();

			for (AppInfo appInfo : appInfos) {
				// Only currently available apps are offered; the identifier set may be cached from
				// an earlier call.
				if (getAppIdentifiers().contains(appInfo.identifier)) {
					MultiSelectionDialog.InfoWrapper<AppInfo> infoWrapper = new MultiSelectionDialog.InfoWrapper<AppInfo>(
							appInfo);
					// The key format must match the string written by the OK handler below, or
					// checked apps show unchecked and get re-added.
					if (ref_infos.keySet().contains(Long.toString(appInfo.id))) {
						infoWrapper.checked = true;
					}
					appWrappers.add(infoWrapper);
				}
			}

			MultiSelectionDialog<AppInfo> appDialog = new MultiSelectionDialog<AppInfo>(activity) {
				@Override
				public Drawable getIcon(MultiSelectionDialog.InfoWrapper<AppInfo> info) {
					return BitmapUtils.getAppIcon(MixtureHelper.this.activity, info.info);
				}
			};
			appDialog.decorateTitle(selectedTag.name, selectedTag.icon);
			appDialog.setInput(appWrappers);
			// The chained setters return the dialog itself, which becomes the result.
			result = appDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MultiSelectionDialog<AppInfo> wrapperDlg = (MultiSelectionDialog<AppInfo>) dialog;
							List<MultiSelectionDialog.InfoWrapper<AppInfo>> wrappers = wrapperDlg.getInput();

							for (MultiSelectionDialog.InfoWrapper<AppInfo> wrapper : wrappers) {
								String ref_info = Long.toString(wrapper.info.id);

								// Example: a checked app with id 42 and no key "42" is added; an
								// unchecked one with key "42" loses the tag; a checked item
								// already stored, or an unchecked one never stored, is left alone.
								if (wrapper.checked) { // add
									if (!ref_infos.keySet().contains(ref_info)) {
										mixtureDAO.addOrUpdateMixtureInfoTag(ref_info, type, selectedTag.name);
									}
								} else { // delete
									if (ref_infos.keySet().contains(ref_info)) {
										MixtureInfo mixtureInfo = ref_infos.get(ref_info);
										// Only the entry's tag list changes; the entry row itself
										// is updated, not deleted.
										mixtureInfo.tags.remove(selectedTag.name);
										mixtureDAO.updateMixtureInfoTags(mixtureInfo);
									}
								}
							}

							// Runs once per OK, after all writes.
							refreshExpandableList();
						}
					}).setNegativeButton(R.string.cancel, null);

			break;
		}
		case Constants.TYPE_CONTACT_CATEGORY:
		case Constants.TYPE_APP_CATEGORY:
		case Constants.TYPE_MIXTURE:
		case Constants.TYPE_BOOKMARK_CATEGORY:
		case Constants.TYPE_FILE_CATEGORY: {

			List<Tag<?>> tags = new ArrayList<Tag<?>>();
			// Tag candidates for a category or mixture type; their keys use Integer.toString of
			// the tag id.
			tags.addAll(getTagDAO(type).getTags().values());
			// The raw cast lets Collections.sort accept Tag<?> elements; at run time each tag must
			// be Comparable or sort throws ClassCastException.
			Collections.sort((List) tags);

			List<MultiSelectionDialog.InfoWrapper<Tag<?>>> tagWrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<Tag<?>>>();
			for (Tag<?> tag : tags) {
				MultiSelectionDialog.InfoWrapper<Tag<?>> infoWrapper = new MultiSelectionDialog.InfoWrapper<Tag<?>>(tag);
				if (ref_infos.keySet().contains(Integer.toString(tag.id))) {
					infoWrapper.checked = true;
				}

				tagWrappers.add(infoWrapper);
			}

			MultiSelectionDialog<Tag<?>> tagDialog = new MultiSelectionDialog<Tag<?>>(activity) {
				@Override
				public Drawable getIcon(MultiSelectionDialog.InfoWrapper<Tag<?>> info) {
					return BitmapUtils.getIconDrawable(MixtureHelper.this.activity, info.info.icon);
				}
			};

			tagDialog.decorateTitle(selectedTag.name, selectedTag.icon);

			tagDialog.setInput(tagWrappers);

			result = tagDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MultiSelectionDialog<Tag<?>> wrapperDlg = (MultiSelectionDialog<Tag<?>>) dialog;
					List<MultiSelectionDialog.InfoWrapper<Tag<?>>> wrappers = wrapperDlg.getInput();

					for (MultiSelectionDialog.InfoWrapper<Tag<?>> wrapper : wrappers) {
						String ref_info = Integer.toString(wrapper.info.id);

						if (wrapper.checked) { // add
							if (!ref_infos.keySet().contains(ref_info)) {
								mixtureDAO.addOrUpdateMixtureInfoTag(ref_info, type, selectedTag.name);
							}
						} else { // delete
							if (ref_infos.keySet().contains(ref_info)) {
								MixtureInfo mixtureInfo = ref_infos.get(ref_info);
								mixtureInfo.tags.remove(selectedTag.name);
								mixtureDAO.updateMixtureInfoTags(mixtureInfo);
							}
						}
					}

					refreshExpandableList();
				}
			}).setNegativeButton(R.string.cancel, null);

			break;
		}
		case Constants.TYPE_BOOKMARK: {

			List<BookmarkInfo> bookmarkInfos = new ArrayList<BookmarkInfo>();
			// Candidates are the bookmarks stored by BookmarkDAO, not the browser map used by
			// decorateMixtureInfos.
			bookmarkInfos.addAll(getBookmarkDAO().getBookmarks());
			Collections.sort(bookmarkInfos);

			List<MultiSelectionDialog.InfoWrapper<BookmarkInfo>> bookmarkWrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<BookmarkInfo>>();

			for (BookmarkInfo bookmarkInfo : bookmarkInfos) {
				MultiSelectionDialog.InfoWrapper<BookmarkInfo> infoWrapper = new MultiSelectionDialog.InfoWrapper<BookmarkInfo>(
						bookmarkInfo);
				// Bookmark entries are keyed by URL, so two bookmarks with the same URL share one
				// entry.
				if (ref_infos.keySet().contains(bookmarkInfo.url)) {
					infoWrapper.checked = true;
				}
				bookmarkWrappers.add(infoWrapper);
			}

			MultiSelectionDialog<BookmarkInfo> browserDialog = new MultiSelectionDialog<BookmarkInfo>(activity) {
				// Loaded once per dialog and returned for every row.
				private Drawable icon = MixtureHelper.this.activity.getResources().getDrawable(
						RDrawableUtils.getDrawableResourceId("tag_chrome"));

				@Override
				public Drawable getIcon(MultiSelectionDialog.InfoWrapper<BookmarkInfo> info) {
					return icon;
				}
			};

			browserDialog.decorateTitle(selectedTag.name, selectedTag.icon);

			browserDialog.setInput(bookmarkWrappers);

			result = browserDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MultiSelectionDialog<BookmarkInfo> wrapperDlg = (MultiSelectionDialog<BookmarkInfo>) dialog;
							List<MultiSelectionDialog.InfoWrapper<BookmarkInfo>> wrappers = wrapperDlg.getInput();

							for (MultiSelectionDialog.InfoWrapper<BookmarkInfo> wrapper : wrappers) {
								String ref_info = wrapper.info.url;

								if (wrapper.checked) { // add
									if (!ref_infos.keySet().contains(ref_info)) {
										mixtureDAO.addOrUpdateMixtureInfoTag(ref_info, type, selectedTag.name);
									}
								} else { // delete
									if (ref_infos.keySet().contains(ref_info)) {
										MixtureInfo mixtureInfo = ref_infos.get(ref_info);
										mixtureInfo.tags.remove(selectedTag.name);
										mixtureDAO.updateMixtureInfoTags(mixtureInfo);
									}
								}
							}

							refreshExpandableList();
						}
					}).setNegativeButton(R.string.cancel, null);

			break;
		}
		case Constants.TYPE_CONTACT: {

			List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
			// Uses the cached phone contacts, which may come from an earlier decorateMixtureInfos
			// call.
			contactInfos.addAll(getPhoneContactMap().values());
			Collections.sort(contactInfos);

			List<MultiSelectionDialog.InfoWrapper<ContactInfo>> contactWrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<ContactInfo>>();

			for (ContactInfo contactInfo : contactInfos) {
				MultiSelectionDialog.InfoWrapper<ContactInfo> infoWrapper = new MultiSelectionDialog.InfoWrapper<ContactInfo>(
						contactInfo);
				if (ref_infos.keySet().contains(Long.toString(contactInfo.contact_id))) {
					infoWrapper.checked = true;
				}
				contactWrappers.add(infoWrapper);
			}

			MultiSelectionDialog<ContactInfo> contactDialog = new MultiSelectionDialog<ContactInfo>(activity) {
				private Drawable icon = MixtureHelper.this.activity.getResources().getDrawable(
						RDrawableUtils.getDrawableResourceId("tag_contact"));

				@Override
				public Drawable getIcon(MultiSelectionDialog.InfoWrapper<ContactInfo> info) {
					return icon;
				}
			};

			contactDialog.decorateTitle(selectedTag.name, selectedTag.icon);

			contactDialog.setInput(contactWrappers);

			result = contactDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MultiSelectionDialog<ContactInfo> wrapperDlg = (MultiSelectionDialog<ContactInfo>) dialog;
							List<MultiSelectionDialog.InfoWrapper<ContactInfo>> wrappers = wrapperDlg.getInput();

							for (MultiSelectionDialog.InfoWrapper<ContactInfo> wrapper : wrappers) {
								String ref_info = Long.toString(wrapper.info.contact_id);

								if (wrapper.checked) { // add
									if (!ref_infos.keySet().contains(ref_info)) {
										mixtureDAO.addOrUpdateMixtureInfoTag(ref_info, type, selectedTag.name);
									}
								} else { // delete
									if (ref_infos.keySet().contains(ref_info)) {
										MixtureInfo mixtureInfo = ref_infos.get(ref_info);
										mixtureInfo.tags.remove(selectedTag.name);
										mixtureDAO.updateMixtureInfoTags(mixtureInfo);
									}
								}
							}

							refreshExpandableList();
						}
					}).setNegativeButton(R.string.cancel, null);

			break;
		}

		case Constants.TYPE_FILE: {
			List<FileInfo> fileInfos = new ArrayList<FileInfo>();
			// Unlike decorateMixtureInfos, candidates here are not filtered by existence on disk
			// or by the file-manager set.
			fileInfos.addAll(getFileDAO().queryFileInfo());
			Collections.sort(fileInfos);

			List<MultiSelectionDialog.InfoWrapper<FileInfo>> fileWrappers = new ArrayList<MultiSelectionDialog.InfoWrapper<FileInfo>>();

			for (FileInfo info : fileInfos) {
				MultiSelectionDialog.InfoWrapper<FileInfo> infoWrapper = new MultiSelectionDialog.InfoWrapper<FileInfo>(
						info);
				if (ref_infos.keySet().contains(info.path)) {
					infoWrapper.checked = true;
				}
				fileWrappers.add(infoWrapper);
			}

			MultiSelectionDialog<FileInfo> fileDialog = new MultiSelectionDialog<FileInfo>(activity) {
				@Override
				public Drawable getIcon(MultiSelectionDialog.InfoWrapper<FileInfo> info) {
					// Resolved per row on every call, since the icon depends on each file's path.
					return MixtureHelper.this.activity.getResources().getDrawable(FileUtils.getFileIconRes(info.info.path));
				}
			};

			fileDialog.decorateTitle(selectedTag.name, selectedTag.icon);

			fileDialog.setInput(fileWrappers);

			result = fileDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MultiSelectionDialog<FileInfo> wrapperDlg = (MultiSelectionDialog<FileInfo>) dialog;
							List<MultiSelectionDialog.InfoWrapper<FileInfo>> wrappers = wrapperDlg.getInput();

							for (MultiSelectionDialog.InfoWrapper<FileInfo> wrapper : wrappers) {
								String ref_info = wrapper.info.path;

								if (wrapper.checked) { // add
									if (!ref_infos.keySet().contains(ref_info)) {
										mixtureDAO.addOrUpdateMixtureInfoTag(ref_info, type, selectedTag.name);
									}
								} else { // delete
									if (ref_infos.keySet().contains(ref_info)) {
										MixtureInfo mixtureInfo = ref_infos.get(ref_info);
										mixtureInfo.tags.remove(selectedTag.name);
										mixtureDAO.updateMixtureInfoTags(mixtureInfo);
									}
								}
							}

							refreshExpandableList();
						}
					}).setNegativeButton(R.string.cancel, null);

			break;
		}
		}

		// Null when the type matched no case.
		return result;
	}

	/**
	 * Loaded on the first call and reused until decorateMixtureInfos clears it.
	 */
	public Set<String> getAppIdentifiers() {
		if (appIdentifiers == null) {
			appIdentifiers = AppUtils.getAvailableIdentifiers(activity);
		}

		return appIdentifiers;
	}

	/**
	 * Only a BaseActivity host gets the refresh; any other activity is skipped.
	 */
	private void refreshExpandableList() {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).refreshExpandableList();
		}
	}
}
