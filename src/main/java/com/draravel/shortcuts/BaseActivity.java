/*
 * Shows tags as the groups of an expandable list, with their tagged items as children, and lets
 * the user add, rename, re-icon and delete tags and assign tags to an item; subclasses supply the
 * DAO, the data, new-tag defaults and two dialogs. Dialogs are managed through showDialog: each is
 * built once in onCreateDialog and refilled in onPrepareDialog from the shared fields selectedTag,
 * selectedInfo and duplicateName, so those fields must be set before showDialog is called. Every
 * change to a tag ends in refreshExpandableList, which onResume also calls. A banner ad is added
 * below the list unless the "donate" preference is on.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.draravel.shortcuts.core.ShortcutsExpandableListAdapter;
import com.draravel.shortcuts.db.ShortcutsDBHelper;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.dialog.TagDialog;
import com.draravel.shortcuts.model.DummyTag;
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.Taggable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseActivity<T extends Taggable> extends Activity {

	/**
	 * Item ids of the group context menu, matched in onContextItemSelected.
	 */
	protected static final int MENU_MODIFY_ID = 0;
	protected static final int MENU_MULTI_SELECTION_ID = 1;

	/**
	 * Ids passed to showDialog; each one maps to a case in onCreateDialog and in onPrepareDialog.
	 */
	protected static final int DIALOG_CHANGE_CHILD = 0;
	protected static final int DIALOG_CHANGE_TAG = 1;
	protected static final int DIALOG_ADD_TAG = 2;
	protected static final int DIALOG_DELETE_CONFIRM = 3;
	protected static final int DIALOG_DUPLICATE_TAG = 4;
	protected static final int DIALOG_ABOUT = 5;
	protected static final int DIALOG_MULTI_SELECTION = 6;

	/**
	 * Stays null when donate was on at creation; onResume and onConfigurationChanged only act on
	 * an existing banner.
	 */
	private AdView adView;

	/**
	 * The group picked from the context menu, or the fresh tag built for the add dialog; the
	 * change, delete and multi-selection dialogs act on it.
	 */
	protected Tag<T> selectedTag;

	/**
	 * The item whose tags are being edited, set from a child click or a child long-press.
	 */
	protected T selectedInfo;

	/**
	 * The tag dialog that was prepared most recently; it receives the icons picked in
	 * onActivityResult.
	 */
	protected TagDialog activeTagDlg;

	/**
	 * The name that clashed with an existing tag; it is set just before DIALOG_DUPLICATE_TAG is
	 * shown so that its message can include it.
	 */
	protected String duplicateName;

	protected SQLiteOpenHelper helper;

	protected TagDAO<T> tagDAO;

	protected ShortcutsExpandableListAdapter<T> adapter;

	/**
	 * Groups in display order; list positions index it directly. It stays null until the first
	 * refreshExpandableList.
	 */
	protected List<Tag<T>> dataSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closed again in onDestroy.
		helper = new ShortcutsDBHelper(this);
		tagDAO = getTagDAO();

		setContentView(R.layout.expandable_listview);

		ExpandableListView exListView = (ExpandableListView) findViewById(R.id.entryList);
		// The empty view is shown while the adapter has no groups.
		exListView.setEmptyView(findViewById(R.id.empty));
		// Long-presses on the list reach onCreateContextMenu.
		this.registerForContextMenu(exListView);

		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group and child positions index dataSource directly, so it must be the same list
				// the adapter shows.
				selectedInfo = dataSource.get(groupPosition).getChildren()
						.get(childPosition);
				showDialog(DIALOG_CHANGE_CHILD);
				// Returns false, so the click is not reported as handled.
				return false;
			}
		});

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to false, so the banner is shown until the user turns donate on; it is created
		// here, and onResume loads it.
		boolean donate = sp.getBoolean("donate", false);
		if (!donate) {
			adView = new AdView(this, AdSize.SMART_BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			adView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			adView.setGravity(Gravity.CENTER);

			LinearLayout layout = (LinearLayout) findViewById(R.id.main);
			// Appended as the last child of the main layout, below the list.
			layout.addView(adView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Bring the tag dialog back after returning from an icon picker.
		switch (requestCode) {
			// onPause dismissed the tag dialog when the picker covered this screen. It is shown
			// again even if the pick was cancelled, which is why this runs before the result
			// check. A screen rebuilt while the picker was open has no tag dialog to show.
			case TagDialog.REQUEST_IMAGE_ICONPACK:
			case TagDialog.REQUEST_IMAGE_DEFAULT:
			case TagDialog.REQUEST_IMAGE_GALLERY:
				if (activeTagDlg != null) {
					activeTagDlg.dismiss();
					activeTagDlg.show();
				}
				break;
		}

		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			// The default gallery returns an icon name. A null or empty name shows the image error
			// toast.
			case TagDialog.REQUEST_IMAGE_DEFAULT: {
				String iconName = intent.getStringExtra("icon_name");
				if (iconName != null && iconName.length() > 0) {
					if (activeTagDlg != null)
						activeTagDlg.setIcon(iconName);
				} else {
					Toast toast = Toast.makeText(this,
							getText(R.string.imageError), Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			}
			// An icon pack returns the icon as bytes. If they decode to no bitmap, the error toast
			// is shown.
			case TagDialog.REQUEST_IMAGE_ICONPACK: {
				byte[] bytes = intent
						.getByteArrayExtra("icon_bitmap");
				Bitmap bitmap = BitmapUtils.getBitmapFromByteArray(bytes);
				if (bitmap != null) {
					if (activeTagDlg != null)
						activeTagDlg.setIconBitmap(bitmap);
				} else {
					Toast toast = Toast.makeText(this,
							getText(R.string.imageError), Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			}
			// The phone's gallery returns an image Uri, decoded using the screen density. Any
			// exception shows the error toast, but a null bitmap is ignored without a message.
			case TagDialog.REQUEST_IMAGE_GALLERY: {
				Uri uriImage = intent.getData();
				try {
					Bitmap bm = BitmapUtils.getImageFromUri(this, uriImage,
							getResources().getDisplayMetrics().density);
					if (bm != null && activeTagDlg != null) {
						activeTagDlg.setIconBitmap(bm);
					}
				} catch (Exception e) {
					Toast toast = Toast.makeText(this,
							getText(R.string.imageError), Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing of a reused dialog, so each case copies in the current state.
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_CHANGE_CHILD:
				if (selectedInfo != null) {
					AssignTagsDialog assignTagsDlg = (AssignTagsDialog) dialog;
					assignTagsDlg.setTitle("Tags for " + selectedInfo.name);

					List<AssignTagsDialog.TagItem> tagItems = new ArrayList<AssignTagsDialog.TagItem>();
					if (dataSource != null) {
						for (Tag<T> tag : dataSource) {
							// DummyTag groups are left out of the choices, as they are from the
							// group context menu.
							if (!(tag instanceof DummyTag)) {
								AssignTagsDialog.TagItem item = new AssignTagsDialog.TagItem();
								item.name = tag.name;
								item.icon = tag.icon;
								// Tags are matched by name: an item whose tags hold "Work" gets
								// the "Work" entry checked.
								item.checked = selectedInfo.tags
										.contains(tag.name);
								tagItems.add(item);
							}
						}

						assignTagsDlg.setInput(tagItems);
					}
				}
				break;
			case DIALOG_CHANGE_TAG:
				if (selectedTag != null) {
					activeTagDlg = (TagDialog) dialog;
					activeTagDlg.setTag(selectedTag);
				}
				break;
			case DIALOG_ADD_TAG:
				// A new tag is built on each opening, so a cancelled add leaves nothing behind;
				// the subclass then fills its defaults.
				selectedTag = new Tag<T>();
				decorateNewTag(selectedTag);
				activeTagDlg = (TagDialog) dialog;
				activeTagDlg.setTag(selectedTag);
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
						.setEnabled(false);
				break;
			case DIALOG_DELETE_CONFIRM:
				if (selectedTag != null) {
					String confirm = getResources().getString(
							R.string.deleteConfirmMsg);
					// Fills the selected tag's name into the pattern held by the string resource.
					String message = MessageFormat.format(confirm,
							selectedTag.name);
					((AlertDialog) dialog).setMessage(message);
				}
				break;
			case DIALOG_MULTI_SELECTION:
				// Checked with instanceof because the subclass builds this dialog and may return
				// another kind.
				if (selectedTag != null && dialog instanceof MultiSelectionDialog) {
					MultiSelectionDialog<T> multiSelDlg = (MultiSelectionDialog<T>) dialog;
					multiSelDlg.setTag(selectedTag);
				}
				break;
			case DIALOG_DUPLICATE_TAG:
				String duplicate = getResources().getString(
						R.string.duplicateTagMsg);
				// duplicateName was set by the listener that showed this dialog.
				String message = MessageFormat.format(duplicate, duplicateName);
				((AlertDialog) dialog).setMessage(message);
				break;
		}
	}

	@SuppressWarnings("unchecked")
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case DIALOG_CHANGE_CHILD: {
				// The subclass wires the buttons of the assign dialog.
				AssignTagsDialog assignTagsDlg = new AssignTagsDialog(this);
				onCreateChangeChildDialog(assignTagsDlg);
				result = assignTagsDlg;
				break;
			}
			case DIALOG_MULTI_SELECTION: {
				result = onCreateMultiSelectionDialog();
				break;
			}
			case DIALOG_ADD_TAG: {
				TagDialog addTagDlg = new TagDialog(this);
				addTagDlg
						.setPositiveButton(R.string.create,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										String newName = activeTagDlg.getName();
										// A name already in use shows the duplicate dialog and
										// leaves selectedTag unsaved.
										if (tagDAO.checkTagExists(newName)) {
											duplicateName = newName;
											showDialog(DIALOG_DUPLICATE_TAG);
										} else {
											selectedTag.name = newName;
											selectedTag.icon = activeTagDlg
													.getIcon();
											tagDAO.addTag(selectedTag);
											// Rebuilds dataSource so the new group appears.
											refreshExpandableList();
										}
									}
								}).setNegativeButton(R.string.cancel, null);
				result = addTagDlg;
				break;
			}
			case DIALOG_CHANGE_TAG: {
				TagDialog tagDlg = new TagDialog(this);
				tagDlg.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (selectedTag != null) {
									String oldName = selectedTag.name;
									String newName = activeTagDlg.getName();
									// The DAO is fetched again if it is null.
									if (tagDAO == null)
										tagDAO = getTagDAO();
									// Saving is allowed when the tag had no name, when the name is
									// unchanged, or when the new name is unused. Renaming "Work"
									// to "Work" just saves the icon; renaming it to an existing
									// "Home" shows the duplicate dialog.
									if (oldName == null
											|| oldName.equals(newName)
											|| !tagDAO.checkTagExists(newName)) {
										selectedTag.name = newName;
										selectedTag.icon = activeTagDlg
												.getIcon();
										// The old name is passed so the DAO can find the stored
										// tag under its previous name.
										tagDAO.updateTag(selectedTag, oldName);
										refreshExpandableList();
									} else {
										duplicateName = newName;
										showDialog(DIALOG_DUPLICATE_TAG);
									}
								}
							}
						}).setNeutralButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (selectedTag != null) {
									// Deleting goes through the confirmation dialog, which deletes
									// whatever selectedTag holds at that moment.
									showDialog(DIALOG_DELETE_CONFIRM);
								}
							}
						}).setNegativeButton(R.string.cancel, null);
				result = tagDlg;
				break;
			}
			case DIALOG_DUPLICATE_TAG: {
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.duplicateTag)
						.setMessage("")
						.setPositiveButton(R.string.ok, null).create();
				break;
			}
			case DIALOG_DELETE_CONFIRM: {
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.deleteConfirm)
						.setMessage("")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										tagDAO.deleteTag(selectedTag);
										refreshExpandableList();
									}
								}).setNegativeButton(R.string.no, null)
						.create();
				break;
			}
			case DIALOG_ABOUT:
				View about = LayoutInflater.from(this).inflate(R.layout.about,
						null, false);
				TextView versionText = (TextView) about
						.findViewById(R.id.versionText);
				try {
					// Reads this app's own version; if the lookup fails, the error is logged and
					// the layout's text stays.
					PackageInfo info = getPackageManager().getPackageInfo(
							"com.draravel.shortcuts", 0);
					versionText.setText("Ver. " + info.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("com.draravel.shortcuts", "package not found", e);
				}

				result = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.aboutDesc).setView(about)
						.setPositiveButton(R.string.rate,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										Uri uri = Uri
												.parse("market://search?q=pname:com.draravel.shortcuts");
										intent.setData(uri);
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.more,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										Uri uri = Uri
												.parse("http://market.android.com/search?q=pub:\"Sample Apps\"");
										intent.setData(uri);
										startActivity(intent);
									}
								}).create();
				break;
			default:
				// Other ids go to the platform default.
				result = super.onCreateDialog(id);
		}

		return result;
	}

	/**
	 * Fills defaults on the tag the add dialog is about to show.
	 */
	protected abstract void decorateNewTag(Tag<T> tag);

	/**
	 * Called in onCreate, and again by the rename handler if tagDAO is null.
	 */
	protected abstract TagDAO<T> getTagDAO();

	/**
	 * Sets up the buttons of the assign dialog once, when it is created.
	 */
	protected abstract void onCreateChangeChildDialog(AssignTagsDialog dlg);

	/**
	 * Builds the dialog for DIALOG_MULTI_SELECTION; onPrepareDialog hands it selectedTag only if
	 * it is a MultiSelectionDialog.
	 */
	protected abstract Dialog onCreateMultiSelectionDialog();

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(R.string.addTag).setIcon(R.drawable.add)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						showDialog(DIALOG_ADD_TAG);
						return false;
					}
				});

		menu.add(R.string.help).setIcon(R.drawable.help)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent();
						intent.setClass(BaseActivity.this, Help.class);
						startActivity(intent);
						return false;
					}
				});

		menu.add(R.string.preference).setIcon(R.drawable.settings)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent();
						intent.setClass(BaseActivity.this, Preferences.class);
						startActivity(intent);
						return false;
					}
				});

		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.close();
		}
		if (adView != null) {
			adView.destroy();
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the expandable list is the only view registered for a context
		// menu.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView
				.getPackedPositionChild(info.packedPosition);

		switch (type) {
			// A child long-press opens the assign dialog at once and adds no menu items.
			case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
				Tag<T> tag = dataSource.get(group);
				selectedInfo = tag.getChildren().get(child);
				showDialog(DIALOG_CHANGE_CHILD);
				break;
			case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
				Tag<T> g = dataSource.get(group);
				// DummyTag groups get no items, so no menu appears for them.
				if (!(g instanceof DummyTag)) {
					selectedTag = g;
					createGroupMenu(group, menu);
				}
				break;
		}
	}

	protected void createGroupMenu(int groupIndex, ContextMenu menu) {
		View view = LayoutInflater.from(this).inflate(R.layout.context_menu,
				null, false);

		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);

		Tag<T> tag = dataSource.get(groupIndex);
		nameView.setText(tag.name);
		BitmapUtils.decorateImageView(iconView, tag);

		menu.setHeaderView(view);
		// Modify is listed first and multi-selection second, by their order values 0 and 1.
		menu.add(Menu.NONE, MENU_MODIFY_ID, 0, R.string.modify);
		menu.add(Menu.NONE, MENU_MULTI_SELECTION_ID, 1,
				R.string.multiSelection);
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_MODIFY_ID:
				showDialog(DIALOG_CHANGE_TAG);
				break;
			case MENU_MULTI_SELECTION_ID:
				showDialog(DIALOG_MULTI_SELECTION);
				break;
		}

		// Returns false, so normal menu processing continues.
		return false;
	}

	/**
	 * Must return the groups in display order. adapter is not assigned in this class and must be
	 * set before onResume calls refreshExpandableList.
	 */
	protected abstract List<Tag<T>> prepareDataSource();

	public void refreshExpandableList() {
		dataSource = prepareDataSource();
		// The adapter's groups are replaced as a whole.
		adapter.setContainers(dataSource);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The preference is read again so that turning donate on hides an existing banner, and
		// turning it off shows it again. Turning it off does not create a banner while adView is
		// null.
		if (adView != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean donate = sp.getBoolean("donate", false);
			if (donate) {
				adView.setVisibility(View.GONE);
			} else {
				adView.setVisibility(View.VISIBLE);
				AdRequest request = new AdRequest();
				adView.loadAd(request);
			}
		}

		refreshExpandableList();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (activeTagDlg != null) {
			// activeTagDlg keeps the reference after dismissing, so onActivityResult can show the
			// dialog again.
			activeTagDlg.dismiss();
		}
	}

	protected List<T> getAvailableShortcuts() {
		// The set merges an item found under several tags: an item tagged both "Home" and "Work"
		// appears once. The result is sorted by T's natural order.
		Set<T> set = new HashSet<T>();

		// dataSource must already be filled.
		for (Tag<T> tag : dataSource) {
			List<T> children = tag.getChildren();
			set.addAll(children);
		}

		List<T> result = new ArrayList<T>(set);

		Collections.sort(result);

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean donate = sp.getBoolean("donate", false);
		// An existing banner is torn down and rebuilt so that it is sized for the new
		// configuration, then loaded again.
		if (!donate && adView != null) {
			try {
				adView.stopLoading();
				LinearLayout layout = (LinearLayout) findViewById(R.id.main);
				layout.removeView(adView);
				adView.destroy();

				adView = new AdView(this, AdSize.SMART_BANNER,
						"YOUR_ADMOB_PUBLISHER_ID");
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

}
