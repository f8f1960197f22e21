/*
 * Reads contacts from ContactsContract.Contacts and builds ContactInfo objects with id, display
 * name and starred flag. It offers the same four queries as the legacy variant. The phone filter
 * reads each row's HAS_PHONE_NUMBER column instead of running a second query. The "contactType"
 * preference, default true, turns that filter on for all but the starred query, and every cursor
 * is closed in a finally block.
 */
package com.draravel.shortcuts.db;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;

import com.draravel.shortcuts.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAPISdk5 extends ContactAPI
{
	/**
	 * HAS_PHONE_NUMBER is in every projection because hasPhone reads it from the current row
	 * during the loops.
	 */
	static final String[] CONTACTS_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED,
			Contacts.HAS_PHONE_NUMBER, };
	static final String[] MOST_CONTACTS_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED,
			Contacts.HAS_PHONE_NUMBER, Contacts.TIMES_CONTACTED, };
	static final String[] LATEST_CONTACTS_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED,
			Contacts.HAS_PHONE_NUMBER, Contacts.TIMES_CONTACTED, Contacts.LAST_TIME_CONTACTED, };

	@Override
	public Map<Long, ContactInfo> queryContacts(Activity activity)
	{
		Map<Long, ContactInfo> contactMapping = new HashMap<Long, ContactInfo>();

		Cursor cursor = activity.getContentResolver().query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, null, null, null);

		// The preference is read once per call; when it is true, rows without a phone number are
		// skipped.
		boolean onlyPhones = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("contactType", true);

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
					if (hasPhone(cursor))
					{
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

	private boolean hasPhone(Cursor cursor)
	{
		// The column is read as a string and parsed, so 0 gives false and any positive count gives
		// true.
		return Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0;
	}

	@Override
	public List<ContactInfo> queryFavoriteContacts(Activity activity)
	{
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		// Starred contacts are listed whether or not they have a phone number.
		Cursor cursor = activity.getContentResolver().query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts.STARRED + "=1", null, null);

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
	public List<ContactInfo> queryLatestContacts(Activity activity)
	{
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		// The rows are sorted by last contact time, while the cap and stop test use
		// TIMES_CONTACTED. The loop ends at the first row in this order with a zero count, even if
		// later rows have counts.
		Cursor cursor = activity.getContentResolver().query(Contacts.CONTENT_URI, LATEST_CONTACTS_PROJECTION, null, null,
				Contacts.LAST_TIME_CONTACTED + " DESC");

		boolean onlyPhones = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("contactType", true);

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
				int timesContacted = cursor.getInt(cursor.getColumnIndex(Contacts.TIMES_CONTACTED));

				// At most 15 entries are kept, and rows removed by the phone filter do not use up
				// a slot. For example, if rows 1 to 16 were all contacted and row 3 lacks a phone,
				// the result is rows 1, 2 and 4 to 16.
				if (list.size() < 15 && timesContacted > 0)
				{
					if (onlyPhones)
					{
						if (hasPhone(cursor))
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
	public List<ContactInfo> queryMostContacts(Activity activity)
	{
		List<ContactInfo> list = new ArrayList<ContactInfo>();

		// The order is descending by TIMES_CONTACTED. The first zero count below means every
		// remaining row is zero, so the break ends the scan early.
		Cursor cursor = activity.getContentResolver().query(Contacts.CONTENT_URI, MOST_CONTACTS_PROJECTION, null, null,
				Contacts.TIMES_CONTACTED + " DESC");

		boolean onlyPhones = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("contactType", true);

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
				int timesContacted = cursor.getInt(cursor.getColumnIndex(Contacts.TIMES_CONTACTED));

				if (list.size() < 15 && timesContacted > 0)
				{
					if (onlyPhones)
					{
						if (hasPhone(cursor))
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

	private static ContactInfo createPhoneContactInfo(Cursor cursor)
	{
		ContactInfo info = new ContactInfo();
		info.contact_id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		info.name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		info.starred = (cursor.getInt(cursor.getColumnIndex(Contacts.STARRED)) == 1);
		return info;
	}

	@Override
	public Uri getContactUri(long id)
	{
		// Builds the contact URI from the Contacts _id values that these queries return.
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

}
