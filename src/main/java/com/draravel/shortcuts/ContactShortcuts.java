/*
 * Shows the user's contacts grouped under tags in an expandable list, on top of the inherited
 * tag-list activity. onCreate seeds the contact table once, guarded by a preference flag, then
 * installs an adapter that renders ContactInfo rows and saves star toggles. prepareDataSource
 * rebuilds the groups by merging stored contacts with the device's contact query. Stored contacts
 * missing on the device are deleted, and device contacts with no tag land in an "Other Contacts"
 * group. Two dialogs edit tags: one sets the tags of the selected contact, the other sets which
 * contacts carry one tag. Each writes through contactDAO and then calls refreshExpandableList.
 */
package com.draravel.shortcuts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.RDrawableUtils;
import com.draravel.shortcuts.core.ShortcutsExpandableListAdapter;
import com.draravel.shortcuts.db.ContactAPI;
import com.draravel.shortcuts.db.ContactDAO;
import com.draravel.shortcuts.db.ContactInitDAO;
import com.draravel.shortcuts.db.ContactTagDAO;
import com.draravel.shortcuts.db.TagDAO;
import com.draravel.shortcuts.dialog.AssignTagsDialog;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.DummyTag;
import com.draravel.shortcuts.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactShortcuts extends BaseActivity<ContactInfo> {

	/**
	 * Holds contact rows; the adapter's star callback and both dialog handlers use it, so it must
	 * be set before any of them runs.
	 */
	private ContactDAO contactDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contactDAO = new ContactDAO(helper);

		// initialize the contact info
		SharedPreferences sp = getSharedPreferences("pref.xml", Context.MODE_PRIVATE);
		// One-time seeding: the flag is written only after initalizeDatabase returns, so if
		// seeding throws, the flag stays false and seeding runs again on the next launch.
		boolean init = sp.getBoolean("contactInitialized", false);
		if (!init) {
			ContactInitDAO dao = new ContactInitDAO(helper);
			dao.initalizeDatabase();
			sp.edit().putBoolean("contactInitialized", true).commit();
		}

		ExpandableListView contactListView = (ExpandableListView) findViewById(R.id.entryList);

		// Starts as an immutable empty list; prepareDataSource builds the real group list.
		dataSource = Collections.emptyList();

		adapter = new ShortcutsExpandableListAdapter<ContactInfo>(this, dataSource, R.layout.tag,
				R.layout.contactitem) {

			@Override
			protected String getGroupTip() {
				return "contact";
			}

			@Override
			protected void bindChildView(View v, ContactInfo info) {

				super.bindChildView(v, info);

				ChildViewHolder holder = (ChildViewHolder) v.getTag();

				// Every contact row gets the same fixed contact icon.
				holder.icon.setImageResource(R.drawable.tag_im);

				holder.showTags(info);
			}

			@Override
			protected void saveStarredInfo(ContactInfo info) {
				// A star toggle is written straight to the contact table.
				contactDAO.updateContactStarred(info);
			}

		};
		contactListView.setAdapter(adapter);

	}

	@Override
	protected synchronized List<Tag<ContactInfo>> prepareDataSource() {

		List<Tag<ContactInfo>> tags = new ArrayList<Tag<ContactInfo>>();

		// Maps tag name to tag group; stored contacts are added to these groups' children below.
		Map<String, Tag<ContactInfo>> tagMap = tagDAO.getTags();

		List<ContactInfo> dbContacts = contactDAO.getContacts();

		// Keyed by device contact id; stored contacts are matched against it by contact_id.
		Map<Long, ContactInfo> androidPhoneMap = ContactAPI.getAPI().queryContacts(this);
		// values() is a live view of the map, so removing a contact here takes it out of the pool
		// that later fills "Other Contacts".
		Collection<ContactInfo> androidPhones = androidPhoneMap.values();

		DummyTag<ContactInfo> otherContacts = new DummyTag<ContactInfo>("Other Contacts", "tag_contact");

		for (ContactInfo info : dbContacts) {
			ContactInfo contact = androidPhoneMap.get(info.contact_id);
			// Example: stored A has tag Work, stored B has no tag, stored D is not on the device,
			// and the device also has C. D is deleted, A goes under Work, and B and C both end up
			// in Other Contacts.
			if (contact == null) {
				// Contact no longer exists on the device
				contactDAO.deleteContact(info.contact_id);
			} else {
				// The stored name is refreshed from the device on each rebuild.
				info.name = contact.name;

				if (info.tags.size() > 0) {
					for (String tag : info.tags) {
						// Requires every tag name stored on a contact to be a key of tagMap. A
						// contact with two tags appears in both groups.
						tagMap.get(tag).getChildren().add(info);
					}
					// Only tagged contacts leave the pool. Untagged stored contacts stay in it and
					// are shown through the device-side object.
					androidPhones.remove(contact);
				}
			}
		}

		otherContacts.getChildren().addAll(androidPhones);

		tags.addAll(tagMap.values());

		tags.add(otherContacts);

		// sort children
		for (Tag<ContactInfo> tag : tags) {
			// A comparator failure is logged and leaves only that group unsorted; the rebuild
			// continues.
			try {
				Collections.sort(tag.getChildren(), Constants.contactComparator);
			} catch (Throwable e) {
				Log.e("com.draravel.shortcuts", "Error when sort contacts: " + e.getMessage());
			}
		}

		// sort tags
		Collections.sort(tags);

		return tags;
	}

	@Override
	protected void decorateNewTag(Tag<ContactInfo> newTag) {
		// New tags get the same icon name as the Other Contacts group.
		newTag.icon = "tag_contact";
	}

	@Override
	protected TagDAO<ContactInfo> getTagDAO() {
		return new ContactTagDAO(helper);
	}

	@Override
	protected void onCreateChangeChildDialog(final AssignTagsDialog assignTagsDlg) {

		assignTagsDlg.setIcon(R.drawable.tag_im);

		// OK replaces the contact's tag list wholesale with the checked names. Example: checking
		// Work and Family gives [Work, Family]; unchecking all gives an empty list, so the next
		// rebuild puts the contact under Other Contacts.
		assignTagsDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				List<AssignTagsDialog.TagItem> items = assignTagsDlg.tagAdapter.getItems();

				List<String> tags = new ArrayList<String>();
				for (AssignTagsDialog.TagItem item : items) {
					if (item.checked) {
						tags.add(item.name);
					}
				}

				selectedInfo.tags = tags;

				contactDAO.updateContactTags(selectedInfo);

				refreshExpandableList();
			}

		}).setNeutralButton(R.string.view, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// View opens the system contact screen through ACTION_VIEW on the contact's URI,
				// and only when a contact is selected.
				if (selectedInfo != null) {
					Uri uri = ContactAPI.getAPI().getContactUri(selectedInfo.contact_id);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);
				}
			}

		}).setNegativeButton(R.string.cancel, null);
	}

	@Override
	protected Dialog onCreateMultiSelectionDialog() {
		// Lists the available contacts and pre-checks those already carrying the dialog's tag.
		return new MultiSelectionDialog<ContactInfo>(this) {

			@Override
			public Drawable getIcon(InfoWrapper<ContactInfo> wrapper) {
				return getResources().getDrawable(RDrawableUtils.getDrawableResourceId("tag_contact"));
			}

			@Override
			public void setTag(Tag<ContactInfo> tag) {
				// The base call stores the tag, which the OK handler reads back with getTag.
				super.setTag(tag);

				List<InfoWrapper<ContactInfo>> wrappers = new ArrayList<InfoWrapper<ContactInfo>>();
				List<ContactInfo> infos = getAvailableShortcuts();

				for (ContactInfo info : infos) {

					InfoWrapper<ContactInfo> wrapper = new InfoWrapper<ContactInfo>(info);

					// Membership is tested by tag name.
					if (info.tags.contains(tag.name)) {
						wrapper.checked = true;
					}

					wrappers.add(wrapper);
				}

				setInput(wrappers);
			}

		}.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The dialog handed in is the MultiSelectionDialog this listener was attached to.
				MultiSelectionDialog<ContactInfo> wrapperDlg = (MultiSelectionDialog<ContactInfo>) dialog;

				List<MultiSelectionDialog.InfoWrapper<ContactInfo>> wrappers = wrapperDlg.getInput();
				Tag<ContactInfo> tag = wrapperDlg.getTag();

				String tagName = tag.name;

				// Writes only contacts whose membership changed. Example, tag Work: checked A
				// without Work gains it and is saved; unchecked B with Work loses it and is saved;
				// unchanged contacts cause no database write.
				for (MultiSelectionDialog.InfoWrapper<ContactInfo> wrapper : wrappers) {
					ContactInfo info = wrapper.info;
					if (wrapper.checked) {

						if (!info.tags.contains(tagName)) {
							info.tags.add(tagName);
							contactDAO.updateContactTags(info);
						}

					} else {

						if (info.tags.contains(tagName)) {
							info.tags.remove(tagName);
							contactDAO.updateContactTags(info);
						}
					}

				}

				refreshExpandableList();

			}

		}).setNegativeButton(R.string.cancel, null);
	}

}
