/*
 * Lists the contacts for one tag id and opens the tapped contact in the system viewer.
 * initializeAdapter picks a source by id. The four special ids query the contacts provider through
 * ContactAPI, while any other id is resolved to a tag name whose stored contacts are checked
 * against the live contact list. It then replaces the adapter's input and returns the tag name to
 * its caller.
 */
package com.draravel.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.shortcuts.core.Constants;
import com.draravel.shortcuts.core.POJOListAdapter;
import com.draravel.shortcuts.db.ContactAPI;
import com.draravel.shortcuts.db.ContactDAO;
import com.draravel.shortcuts.db.ContactTagDAO;
import com.draravel.shortcuts.model.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactPicker extends ItemPicker {

	private POJOListAdapter<ContactInfo> adapter;

	@Override
	protected void onCreateItem() {
		setContentView(R.layout.icon_list);

		ListView view = (ListView) this.findViewById(R.id.entryList);

		// The adapter starts empty and receives data only from initializeAdapter.
		adapter = new POJOListAdapter<ContactInfo>(this, R.layout.contact, Collections.<ContactInfo> emptyList()) {

			@Override
			protected View newView(final ViewGroup parent, final int position) {
				View view = super.newView(parent, position);

				ViewHolder holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.titleTextView);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);

				view.setTag(holder);

				return view;
			}

			@Override
			protected void bindView(final View view, final Context context, final ContactInfo obj) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.titleText.setText(obj.name);
				holder.iconView.setImageResource(R.drawable.tag_im);
			}

			final class ViewHolder {
				TextView titleText;
				ImageView iconView;
			}
		};

		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				ContactInfo info = (ContactInfo) parent.getItemAtPosition(position);

				// Opens the contact by contact_id, so a stale name in the row does not affect
				// which contact opens; finish closes the picker after launching.
				Uri uri = ContactAPI.getAPI().getContactUri(info.contact_id);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				finish();
			}
		});
	}

	@Override
	protected String initializeAdapter(boolean starred) {
		ContactTagDAO tagDao = new ContactTagDAO(helper);
		ContactDAO contactDao = new ContactDAO(helper);

		int tag_id = getTagId();

		List<ContactInfo> contacts = Collections.emptyList();
		String tag = null;

		switch (tag_id) {
		case Constants.ALL_CONTACTS_ID:
			tag = "All Contacts";
			contacts = new ArrayList<ContactInfo>();
			// The provider map's values are copied into a new list because Collections.sort needs
			// a List.
			contacts.addAll(ContactAPI.getAPI().queryContacts(this).values());
			Collections.sort(contacts, Constants.contactComparator);
			break;
		case Constants.FAVORITE_CONTACTS_ID:
			tag = "Favorite Contacts";
			contacts = ContactAPI.getAPI().queryFavoriteContacts(this);
			Collections.sort(contacts, Constants.contactComparator);
			break;
		case Constants.MOST_CONTACTED_ID:
			tag = "Most Contacted";
			// Most Contacted and Latest Contacted keep the order ContactAPI returns, since they
			// are not sorted here.
			contacts = ContactAPI.getAPI().queryMostContacts(this);
			break;
		case Constants.LATEST_CONTACTED_ID:
			tag = "Latest Contacted";
			contacts = ContactAPI.getAPI().queryLatestContacts(this);
			break;
		default:
			tag = tagDao.getTagName(tag_id);
			// An id with no stored tag yields an empty list and a null tag name.
			if (tag == null) {
				contacts = Collections.emptyList();
			} else {
				contacts = contactDao.queryContactInfo(tag);

				// Merge the information in the contacts
				Map<Long, ContactInfo> contactMap = ContactAPI.getAPI().queryContacts(this);
				List<ContactInfo> invalidContacts = new ArrayList<ContactInfo>();
				// Contacts no longer present in the provider are deleted from the table and
				// collected for removal; the others take the provider's current name.
				for (ContactInfo info : contacts) {
					ContactInfo contact = contactMap.get(info.contact_id);
					if (contact == null) {
						// The contact record is deleted
						invalidContacts.add(info);
						contactDao.deleteContact(info.contact_id);
					} else {
						info.name = contact.name;
					}
				}

				// Removal waits until after the loop, because removing from the list inside the
				// for-each would throw ConcurrentModificationException.
				contacts.removeAll(invalidContacts);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				String sorting = sp.getString("sorting", "0");

				// A sorting value of "0", which is the default, uses starredContactComparator; any
				// other value uses ContactInfo's natural order.
				if ("0".equals(sorting)) {
					Collections.sort(contacts, Constants.starredContactComparator);
				} else {
					Collections.sort(contacts);
				}
			}

			break;
		}

		adapter.setInput(contacts);
		adapter.notifyDataSetChanged();

		return tag;
	}

}
