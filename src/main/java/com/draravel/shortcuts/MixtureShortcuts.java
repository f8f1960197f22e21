/*
 * Shows mixture shortcuts grouped under their tags in an expandable list, on top of the shared tag
 * and dialog flow of BaseActivity. prepareDataSource loads every tag and every mixture entry from
 * the database, files each entry under each tag it names, and sorts both levels for the adapter to
 * render. Tapping an entry stores it in selectedInfo and opens the change-child dialog, whose OK
 * button writes the checked tag names back through mixtureDAO and refreshes the list. The
 * multi-selection dialog lets the user pick a source category for the selected tag and then hands
 * off to MixtureHelper.
 */
package com.draravel.shortcuts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.MixtureHelper;
import com.draravel.shortcuts.core.ShortcutsExpandableListAdapter;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.dialog.SingleSelectionDialog;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MixtureShortcuts extends BaseActivity<MixtureInfo> {

	private MixtureDAO mixtureDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built from the inherited helper; the adapter callbacks, the tag dialog, the selection
		// dialog and prepareDataSource all go through this one DAO instance.
		mixtureDAO = new MixtureDAO(helper);

		// initiate UI
		ExpandableListView mixtureListView = (ExpandableListView) findViewById(R.id.entryList);
		// Starts as an immutable empty list, so the adapter has a list to bind before any entries
		// are loaded.
		dataSource = Collections.emptyList();
		adapter = new ShortcutsExpandableListAdapter<MixtureInfo>(this, dataSource, R.layout.tag, R.layout.appitem) {

			// Labels indexed by MixtureInfo.type in buildTags, so a type must lie in 0..8; for
			// example type 2 appends the bookmark label, and a type of 9 or more would throw
			// ArrayIndexOutOfBoundsException.
			private String[] shortcut_types = { getString(R.string.application), getString(R.string.appTag), getString(R.string.bookmark),
					getString(R.string.bookmarkTag), getString(R.string.contact), getString(R.string.contactTag), getString(R.string.mixtureTag),
					getString(R.string.file), getString(R.string.fileTag) };

			@Override
			protected void saveStarredInfo(MixtureInfo info) {
				// Persists the entry's starred flag through mixtureDAO as soon as the adapter
				// reports it.
				mixtureDAO.updateMixtureInfoStarred(info);
			}

			@Override
			protected void bindChildView(View v, MixtureInfo info) {
				// After the base binding, the icon view is redrawn from the entry's name and icon
				// fields, then the tag line is filled in.
				super.bindChildView(v, info);
				ChildViewHolder holder = (ChildViewHolder) v.getTag();
				BitmapUtils.decorateImageView(holder.icon, info.name, info.icon);
				holder.showTags(info);
			}

			@Override
			protected boolean showStar(MixtureInfo info) {
				// The star is shown for every mixture entry, whatever its type.
				return true;
			}

			@Override
			protected void buildTags(StringBuilder builder, MixtureInfo info) {
				super.buildTags(builder, info);
				// Appends the shortcut kind in brackets after the tag text built by the
				// superclass, e.g. type 0 adds the application label.
				builder.append("(").append(shortcut_types[info.type]).append(")");
			}

			@Override
			protected String getGroupTip() {
				return "shortcut";
			}
		};

		mixtureListView.setAdapter(adapter);

		mixtureListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Stored before the dialog is shown because onPrepareDialog and the OK handler
				// read selectedInfo instead of receiving the entry.
				selectedInfo = dataSource.get(groupPosition).getChildren().get(childPosition);
				showDialog(DIALOG_CHANGE_CHILD);
				return false;
			}

		});

		registerForContextMenu(mixtureListView);
	}

	@Override
	protected void decorateNewTag(Tag<MixtureInfo> newTag) {
		// Every tag created from this screen gets the tag_organizer icon name.
		newTag.icon = "tag_organizer";
	}

	@Override
	protected TagDAO<MixtureInfo> getTagDAO() {
		// Returns a fresh MixtureTagDAO on each call, built on the same database helper.
		return new MixtureTagDAO(helper);
	}

	@Override
	protected void onCreateChangeChildDialog(final AssignTagsDialog assignTagsDlg) {
		assignTagsDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tag list is rebuilt wholly from the checked boxes, so unchecking removes a
				// tag and ticking nothing leaves the entry with an empty tag list.
				List<AssignTagsDialog.TagItem> items = assignTagsDlg.tagAdapter.getItems();
				List<String> tags = new ArrayList<String>();
				for (AssignTagsDialog.TagItem item : items) {
					if (item.checked)
						tags.add(item.name);
				}
				selectedInfo.tags = tags;

				mixtureDAO.updateMixtureInfoTags(selectedInfo);

				refreshExpandableList();
			}
		}).setNegativeButton(R.string.cancel, null);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs each time a dialog opens: the change-child dialog takes the tapped entry's icon,
		// and the selection dialog is pointed at the current tag with a short hint toast; each
		// branch does nothing while its selection is null.
		if (id == DIALOG_CHANGE_CHILD) {
			if (selectedInfo != null) {
				AssignTagsDialog assignTagsDlg = (AssignTagsDialog) dialog;
				assignTagsDlg.setIcon(selectedInfo.icon);
			}
		} else if (id == DIALOG_MULTI_SELECTION) {
			if (selectedTag != null) {
				SingleSelectionDialog singleDlg = (SingleSelectionDialog) dialog;
				singleDlg.setTag(selectedTag);
				Toast.makeText(this, getText(R.string.chooseShortcutsDesc), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateMultiSelectionDialog() {
		// Seven source categories, each carrying its Constants type code; the chosen code is what
		// MixtureHelper uses to build the next dialog.
		List<SingleSelectionDialog.ListItem> contents = new ArrayList<SingleSelectionDialog.ListItem>();
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.appShortcuts), Constants.TYPE_APP));
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.appTags), Constants.TYPE_APP_CATEGORY));
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.bookmarkShortcuts), Constants.TYPE_BOOKMARK));
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.bookmarkTags), Constants.TYPE_BOOKMARK_CATEGORY));
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.contactShortcuts), Constants.TYPE_CONTACT));
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.contactTags), Constants.TYPE_CONTACT_CATEGORY));
		contents.add(new SingleSelectionDialog.ListItem(getString(R.string.mixtureTags), Constants.TYPE_MIXTURE));
		final SingleSelectionDialog dialog = new SingleSelectionDialog(this, contents);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first, so only the picker for the chosen category stays on screen.
				dialog.dismiss();
				SingleSelectionDialog.ListItem item = (SingleSelectionDialog.ListItem) parent.getItemAtPosition(position);
				int type = item.type;

				// A new helper per click, given this activity as its context.
				MixtureHelper mixtureHelper = new MixtureHelper(helper, mixtureDAO, MixtureShortcuts.this);

				mixtureHelper.getMultiSelectionDialog(type, selectedTag).show();
			}
		});

		return dialog;
	}

	@Override
	protected synchronized List<Tag<MixtureInfo>> prepareDataSource() {

		Map<String, Tag<MixtureInfo>> tagMap = tagDAO.getTags();

		List<MixtureInfo> mixtureInfos = mixtureDAO.getMixtureInfos();

		MixtureHelper mixtureHelper = new MixtureHelper(helper, mixtureDAO, this);
		mixtureHelper.decorateMixtureInfos(mixtureInfos);

		// An entry naming several tags is added to each of them, and names with no matching tag
		// are skipped; an entry tagged a and b, with only a in the map, appears once, under a.
		for (MixtureInfo info : mixtureInfos) {
			for (String tag : info.tags) {
				Tag<MixtureInfo> t = tagMap.get(tag);
				if (t != null) {
					t.getChildren().add(info);
				}
			}
		}
		List<Tag<MixtureInfo>> tags = new ArrayList<Tag<MixtureInfo>>();
		tags.addAll(tagMap.values());
		// Children are sorted inside each tag first, then the tags themselves, both by their
		// natural ordering.
		for (Tag<MixtureInfo> tag : tags) {
			Collections.sort(tag.getChildren());
		}
		Collections.sort(tags);

		return tags;
	}

}
