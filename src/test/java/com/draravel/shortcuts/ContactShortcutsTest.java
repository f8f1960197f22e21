/*
 * Fills a fake contacts provider with two contacts that have a phone number, one of them starred,
 * and one contact without a number, then checks ContactShortcuts. The default tags appear, and
 * Other Contacts lists only contacts with a phone until the contactType setting is turned off.
 * Tagging a contact and viewing it both work.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactShortcutsTest {

	static final String CONTACTS = "content://com.android.contacts/contacts";

	@Before
	public void fillTheAddressBook() {
		Phone.providers();
		Host.insert(CONTACTS, "display_name", "Bob", "has_phone_number", 1);
		Host.insert(CONTACTS, "display_name", "Alice", "has_phone_number", 1, "starred", 1);
		Host.insert(CONTACTS, "display_name", "Carol", "has_phone_number", 0);
	}

	@Test
	public void theFirstRunAddsTheDefaultTagsAndListsThePhonesContacts() {
		ContactShortcuts screen = Host.open(ContactShortcuts.class, new Intent());
		Screen.click(screen, "Other Contacts");
		assertEquals(Arrays.asList("Co-workers | 0 contact", "Family | 0 contact", "Friends | 0 contact",
				"Other Contacts | 2 contacts", "Alice", "Bob"), Screen.rows(screen));

		Screen.click(screen, "Bob");
		Screen.click(screen, "Family");
		Screen.click(screen, "OK");
		assertEquals("Family | 1 contact", Screen.rows(screen).get(1));
		Screen.click(screen, "Family");
		Screen.click(screen, "Bob");
		Screen.click(screen, "View");
		// Bob was inserted first, so he has contact id 1, and View opens that contact's address.
		assertEquals("content://com.android.contacts/contacts/1", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutThePhoneContactsSettingContactsWithoutAPhoneShowToo() {
		Host.settings().edit().putBoolean("contactType", false).commit();
		ContactShortcuts screen = Host.open(ContactShortcuts.class, new Intent());
		// With contactType false, Carol, who has no phone number, is counted too, which makes 3.
		assertEquals("Other Contacts | 3 contacts", Screen.rows(screen).get(3));
	}
}
