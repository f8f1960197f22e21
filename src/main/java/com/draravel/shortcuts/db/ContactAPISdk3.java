/*
 * Reads contacts from the legacy Contacts.People provider and turns each row into a ContactInfo
 * with id, display name and starred flag. Four queries return all contacts keyed by id, starred
 * contacts, the most contacted and the most recently contacted. All but the starred query honour
 * the "contactType" preference, which defaults to true; when it is true they keep only contacts
 * found in the Phones table. Each query closes its cursor in a finally block, and getContactUri
 * builds the row URI for the ids these queries return.
 */
package com.draravel.shortcuts.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Contacts;

import com.draravel.shortcuts.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactAPISdk3 extends ContactAPI
{
	/**
	 * These are column names of the legacy People table. createPhoneContactInfo reads _id,
	 * display_name and starred by name, so every projection must include them.
	 */
	static final String[] CONTACTS_PROJECTION = new String[] { "_id", "display_name", "starred", };
	static final String[] MOST_CONTACTS_PROJECTION = new String[] { "_id", "display_name", "starred",
			"times_contacted", };
	static final String[] LATEST_CONTACTS_PROJECTION = new String[] { "_id", "display_name", "starred", "times_contacted",
			"last_time_contacted", };
	/**
	 * Only person is needed, because it holds the People _id that each phone row belongs to.
	 */
	static final String[] PHONES_PROJECTION = new String[] { "_id", "person", };

	@Override
	public Map<Long, ContactInfo> queryContacts(Activity activity)
	{
		Map<Long, ContactInfo> contactMapping = new HashMap<Long, ContactInfo>();

		Cursor cursor = activity.getContentResolver().query(Contacts.People.CONTENT_URI, CONTACTS_PROJECTION, null, null, null);

		// The phone-only set is built once before the loop, so each row costs a set lookup rather
		// than a query. With the preference off, the set stays null and is never read.
		boolean onlyPhones = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("contactType", true);
		Set<Long> hasPhoneContacts = null;
		if (onlyPhones)
		{
			hasPhoneContacts = getHasPhoneContacts(activity.getContentResolver());
		}

		try
		{
			if (cursor.getCount() == 0)
			{
				return contactMapping;
			}

			if (!cursor.moveToFirst())
			{
				return contactMapping;
			}

			do
			{
				ContactInfo info = createPhoneContactInfo(cursor);
				if (onlyPhones)
				{
					if (hasPhoneContacts.contains(info.contact_id))
					{
						// The map is keyed by contact_id, so a repeated id keeps only the last
						// row.
						contactMapping.put(info.contact_id, info);
					}
				}
				else
				{
					contactMapping.put(info.contact_id, info);
				}
			} while (cursor.moveToNext());

		}
		finally
		{
			cursor.close();
		}

		return contactMapping;
	}

	@Override
	public List<ContactInfo> queryFavoriteContacts(Activity activity)
	{
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		// Favorites skip the phone preference, so starred contacts without a number are listed
		// too.
		Cursor cursor = activity.getContentResolver().query(Contacts.People.CONTENT_URI, CONTACTS_PROJECTION, "starred=1", null, null);

		try
		{
			if (cursor.getCount() == 0)
			{
				return list;
			}

			if (!cursor.moveToFirst())
			{
				return list;
			}

			do
			{
				ContactInfo info = createPhoneContactInfo(cursor);
				list.add(info);
			} while (cursor.moveToNext());
		}
		finally
		{
			cursor.close();
		}

		return list;
	}

	@Override
	public List<ContactInfo> queryMostContacts(Activity activity)
	{
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		// Rows are sorted by times_contacted in descending order. Once a row with zero contacts
		// appears, every later row is zero as well.
		Cursor cursor = activity.getContentResolver().query(Contacts.People.CONTENT_URI, MOST_CONTACTS_PROJECTION, null, null,
				"times_contacted DESC");

		boolean onlyPhones = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("contactType", true);
		Set<Long> hasPhoneContacts = null;
		if (onlyPhones)
		{
			hasPhoneContacts = getHasPhoneContacts(activity.getContentResolver());
		}

		try
		{
			if (cursor.getCount() == 0)
			{
				return list;
			}

			if (!cursor.moveToFirst())
			{
				return list;
			}

			do
			{
				ContactInfo info = createPhoneContactInfo(cursor);
				int timesContacted = cursor.getInt(cursor.getColumnIndex("times_contacted"));

				// The scan stops at 15 entries or at the first contact with no contacts counted.
				// Rows dropped by the phone filter do not fill a slot: if the first 20 rows all
				// have counts and 5 of them lack a phone, the list ends with the other 15.
				if (list.size() < 15 && timesContacted > 0)
				{
					if (onlyPhones)
					{
						if (hasPhoneContacts.contains(info.contact_id))
						{
							list.add(info);
						}
					}
					else
					{
						list.add(info);
					}
				}
				else
				{
					break;
				}
			} while (cursor.moveToNext());
		}
		finally
		{
			cursor.close();
		}

		return list;
	}

	@Override
	public List<ContactInfo> queryLatestContacts(Activity activity)
	{
		List<ContactInfo> infoList = new ArrayList<ContactInfo>();

		// The rows are ordered by last_time_contacted, but the cap and stop test still use
		// times_contacted. The loop therefore ends at the first row in this order whose count is
		// zero, even if later rows have counts.
		Cursor cursor = activity.getContentResolver().query(Contacts.People.CONTENT_URI, LATEST_CONTACTS_PROJECTION, null, null,
				"last_time_contacted DESC");

		boolean onlyPhones = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("contactType", true);
		Set<Long> hasPhoneContacts = null;
		if (onlyPhones)
		{
			hasPhoneContacts = getHasPhoneContacts(activity.getContentResolver());
		}

		try
		{
			if (cursor.getCount() == 0)
			{
				return infoList;
			}

			if (!cursor.moveToFirst())
			{
				return infoList;
			}

			do
			{
				ContactInfo info = createPhoneContactInfo(cursor);
				int timesContacted = cursor.getInt(cursor.getColumnIndex("times_contacted"));

				if (infoList.size() < 15 && timesContacted > 0)
				{
					if (onlyPhones)
					{
						if (hasPhoneContacts.contains(info.contact_id))
						{
							infoList.add(info);
						}
					}
					else
					{
						infoList.add(info);
					}
				}
				else
				{
					break;
				}
			} while (cursor.moveToNext());
		}
		finally
		{
			cursor.close();
		}

		return infoList;
	}

	private static Set<Long> getHasPhoneContacts(ContentResolver cr)
	{
		Set<Long> hasPhoneContacts = new HashSet<Long>();

		// Every phone row is read. A person with several numbers still appears once in the set.
		Cursor cursor = cr.query(Contacts.Phones.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		try
		{
			if (cursor.getCount() == 0)
			{
				return hasPhoneContacts;
			}

			if (!cursor.moveToFirst())
			{
				return hasPhoneContacts;
			}

			do
			{
				long contactId = cursor.getLong(cursor.getColumnIndex("person"));
				hasPhoneContacts.add(contactId);
			} while (cursor.moveToNext());

		}
		finally
		{
			cursor.close();
		}

		return hasPhoneContacts;
	}

	private static ContactInfo createPhoneContactInfo(Cursor cursor)
	{
		ContactInfo info = new ContactInfo();
		info.contact_id = cursor.getLong(cursor.getColumnIndex("_id"));
		info.name = cursor.getString(cursor.getColumnIndex("display_name"));
		// Only a stored 1 counts as starred.
		info.starred = (cursor.getInt(cursor.getColumnIndex("starred")) == 1);
		return info;
	}

	@Override
	public Uri getContactUri(long id)
	{
		// Appends the id to the People content URI, the same URI the queries above read from.
		return ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
	}
}
