/*
 * Abstract base for the address-book readers. Callers go through getAPI and then call the query
 * methods, each of which takes the calling Activity.
 */
package com.draravel.shortcuts.db;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.draravel.shortcuts.model.ContactInfo;

import java.util.List;
import java.util.Map;

/**
 * Reads the phone's address book. getAPI hands out one instance: the ContactsContract reader on SDK
 * 5 and later, the older Contacts.People reader before.
 */
public abstract class ContactAPI
{
	private static ContactAPI api;

	public static ContactAPI getAPI()
	{
		// The reader is chosen on the first call and kept in api, so every later call returns the
		// same instance.
		if (api == null)
		{
			// Build.VERSION.SDK is the API level as a string, parsed here; for example "4" gives 4
			// and picks ContactAPISdk3.
			int sdk = Integer.parseInt(Build.VERSION.SDK);
			if (sdk >= 5)
			{
				api = new ContactAPISdk5();
			}
			else
			{
				api = new ContactAPISdk3();
			}
		}
		return api;
	}

	/**
	 * Contacts keyed by their contact id.
	 */
	public abstract Map<Long, ContactInfo> queryContacts(Activity activity);

	public abstract List<ContactInfo> queryFavoriteContacts(Activity activity);

	public abstract List<ContactInfo> queryMostContacts(Activity activity);

	public abstract List<ContactInfo> queryLatestContacts(Activity activity);

	public abstract Uri getContactUri(long id);
}
