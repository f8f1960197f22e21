/*
 * Tests of the built-in bookmark and contact lists, chosen by negative tag ids. Before each test,
 * Phone.providers sets up the fake browser and contacts providers, and rows are inserted into
 * them. titles cuts each displayed row down to the text before " | ". The ids used are -1 most
 * visited, -2 all bookmarks and -3 latest bookmarks, then -4 all contacts, -5 favorites, -6 most
 * contacted and -7 latest contacted.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The built-in lists of the bookmark and contact pickers, and their tags. */
@RunWith(RobolectricTestRunner.class)
public class SpecialListsTest {

	@Before
	public void providers() {
		Phone.providers();
	}

	@Test
	public void mostVisitedStopsAtFifteenAndAtTheFirstUnvisited() {
		// Visit counts are 5, 0 and 2. Most visited sorts by visits and stops at the first
		// unvisited row, so Site 0 is left out.
		for (int visits : new int[] { 5, 0, 2 }) {
			Host.insert(BookmarkShortcutsTest.BROWSER, "title", "Site " + visits, "url", "http://s" + visits + "/", "visits",
					visits, "bookmark", 1);
		}
		assertEquals(Arrays.asList("Site 5", "Site 2"), titles(picker(BookmarkPicker.class, -1)));
		// Sites 10 to 24 add fifteen rows, and only the odd ones are marked as bookmarks.
		for (int visits = 10; visits < 25; visits++) {
			Host.insert(BookmarkShortcutsTest.BROWSER, "title", "Site " + visits, "url", "http://s" + visits + "/", "visits",
					visits, "bookmark", visits % 2);
		}
		// The cap of fifteen keeps Site 24 down to Site 10, so Site 5 and Site 2 drop out.
		List<String> most = titles(picker(BookmarkPicker.class, -1));
		assertEquals(Arrays.asList(15, "Site 24", "Site 10"), Arrays.asList(most.size(), most.get(0), most.get(14)));

		// Latest goes by date, unvisited or not; All is the bookmarks alone, by title; a tap opens one.
		Host.insert(BookmarkShortcutsTest.BROWSER, "title", "New", "url", "http://new/", "date", 99);
		assertEquals("New", titles(picker(BookmarkPicker.class, -3)).get(0));
		assertEquals(15, titles(picker(BookmarkPicker.class, -3)).size());
		BookmarkPicker all = picker(BookmarkPicker.class, -2);
		// All keeps rows with the bookmark flag set, in string order of title: Site 0, Site 11,
		// Site 13 and so on. Site 2 comes after Site 15 because "Site 2" sorts after "Site 15".
		assertEquals(Arrays.asList("Site 0", "Site 11", "Site 13"), titles(all).subList(0, 3));
		Screen.click(all, "Site 11");
		assertEquals("http://s11/", shadowOf(all).getNextStartedActivity().getDataString());
	}

	@Test
	public void mostAndLatestContactedStopAtFifteenAndAtTheFirstNeverContacted() {
		// The arguments are times contacted, last contact time and starred. Ann has 4 and 10, Cat
		// has 2 and 20, and Ben was never contacted. Most is Ann then Cat, latest is Cat then Ann,
		// and Ben is in neither.
		contact("Ann", 4, 10, 1);
		contact("Ben", 0, 0, 0);
		contact("Cat", 2, 20, 0);
		assertEquals(Arrays.asList("Ann", "Cat"), titles(picker(ContactPicker.class, -6)));
		assertEquals(Arrays.asList("Cat", "Ann"), titles(picker(ContactPicker.class, -7)));
		// Persons 10 to 25 add sixteen contacts. Most keeps Person 25 down to Person 11, which
		// pushes out Person 10, Ann and Cat.
		for (int times = 10; times < 26; times++) {
			contact("Person " + times, times, times, 0);
		}
		List<String> most = titles(picker(ContactPicker.class, -6));
		assertEquals(Arrays.asList(15, "Person 25", "Person 11"), Arrays.asList(most.size(), most.get(0), most.get(14)));
		assertEquals(15, titles(picker(ContactPicker.class, -7)).size());

		// Favorites are all the starred contacts; All, in name order, and Most take those with a phone.
		Host.insert(ContactShortcutsTest.CONTACTS, "display_name", "Dan", "starred", 1, "times_contacted", 99);
		assertEquals(Arrays.asList("Ann", "Dan"), titles(picker(ContactPicker.class, -5)));
		Host.insert(ContactShortcutsTest.CONTACTS, "starred", 1);
		Host.insert(ContactShortcutsTest.CONTACTS, "display_name", "Abe", "starred", 1);
		// The nameless starred row comes last and shows an empty title.
		assertEquals(Arrays.asList("Abe", "Ann", "Dan", ""), titles(picker(ContactPicker.class, -5)));
		List<String> all = titles(picker(ContactPicker.class, -4));
		// The 19 contacts are Ann, Ben, Cat and the sixteen persons. Dan, Abe and the nameless row
		// have no phone, so they are left out.
		assertEquals(Arrays.asList(19, "Ann", "Ben", "Cat"), Arrays.asList(all.size(), all.get(0), all.get(1), all.get(2)));
		// Dan's 99 contacts do not put him first, since Most takes only contacts with a phone.
		assertEquals("Person 25", titles(picker(ContactPicker.class, -6)).get(0));
	}

	@Test
	public void aContactTagShowsItsContactsUnderTheirNamesAndOpensThem() {
		Host.insert(ContactShortcutsTest.CONTACTS, "display_name", "Alice", "has_phone_number", 1);
		Host.insert(ContactShortcutsTest.CONTACTS, "display_name", "Bob", "has_phone_number", 1);
		ContactShortcuts screen = Host.open(ContactShortcuts.class, new Intent());
		// Family is offered on the contact screen without being created in this test.
		Screen.longClick(screen, "Family");
		Screen.click(screen, "Multi-selection");
		Screen.click(screen, "Bob");
		Screen.click(screen, "OK");

		// The picker is opened with tag_id 2, the id this test uses for Family. Bob, the second
		// contact inserted, opens as contacts/2.
		ContactPicker family = picker(ContactPicker.class, 2);
		assertEquals(Arrays.asList("Bob"), titles(family));
		Screen.click(family, "Bob");
		assertEquals("content://com.android.contacts/contacts/2", shadowOf(family).getNextStartedActivity().getDataString());
	}

	/**
	 * Every contact made here has a phone number.
	 */
	private static void contact(String name, int times, int last, int starred) {
		Host.insert(ContactShortcutsTest.CONTACTS, "display_name", name, "has_phone_number", 1, "times_contacted", times,
				"last_time_contacted", last, "starred", starred);
	}

	private static <T extends Activity> T picker(Class<T> picker, int tagId) {
		return Host.open(picker, new Intent(Intent.ACTION_MAIN).putExtra("tag_id", tagId));
	}

	/**
	 * Keeps the part of each row before " | ", which is the title.
	 */
	private static List<String> titles(Activity picker) {
		List<String> titles = new ArrayList<String>();
		for (String row : Screen.rows(picker)) {
			titles.add(row.split(" \\| ")[0]);
		}
		return titles;
	}
}
