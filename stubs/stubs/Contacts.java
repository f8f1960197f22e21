/*
 * Stand-in for the phone's contacts provider, content://com.android.contacts/contacts: the
 * address book's contacts, starred or not, with or without a phone number, and how often and when
 * they were last contacted.
 */
package stubs;

public class Contacts extends RowsProvider {

	public static final String AUTHORITY = "com.android.contacts";

	@Override
	protected String columns() {
		// Inserted directly here; Android derives contacts from raw contacts.
		return "_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0,"
				+ " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0";
	}
}
