/*
 * Robolectric tests that drive the freestyle tag screen through the Host and Screen helpers. Tags
 * are made from the menu, filled through the long-click Multi-selection dialog, then opened so the
 * test can check their rows and what the picker starts. The first test prepares installed apps and
 * an application tag. The second prepares a bookmark and a contact in the fake providers. Both
 * rely on the helper choose, which toggles one item of one kind under the tag Daily.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draravel.shortcuts.db.MixtureDAO;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixtureShortcutsTest {

	/**
	 * The freestyle screen under test; each test sets it before calling choose, which reads it.
	 */
	private MixtureShortcuts screen;

	@Test
	public void aFreestyleTagTakesItemsOfEachKindAndShowsTheirKind() {
		Host.installMailAndMaps();
		// The applications screen, opened once, lists the apps that the freestyle screen offers.
		Host.appsReady();
		AppShortcuts apps = Host.open(AppShortcuts.class, new Intent());
		Screen.menu(apps, "Add tag");
		Screen.type(apps, "Games");
		Screen.click(apps, "Create");

		screen = Host.open(MixtureShortcuts.class, new Intent());
		for (String tag : new String[] { "Later", "Daily" }) {
			Screen.menu(screen, "Add tag");
			Screen.type(screen, tag);
			Screen.click(screen, "Create");
		}
		Screen.longClick(screen, "Daily");
		Screen.click(screen, "Multi-selection");
		// The dialog first lists the seven kinds an entry can come from, as displayed row texts.
		assertEquals(Arrays.asList("Application Shortcuts", "Application Tags", "Bookmark Shortcuts", "Bookmark Tags",
				"Contact Shortcuts", "Contact Tags", "Freestyle Tags"), Screen.rows(screen));
		Screen.click(screen, "Application Shortcuts");
		Screen.click(screen, "Mail");
		Screen.click(screen, "Maps");
		Screen.click(screen, "OK");
		// Each further item goes through its own dialog and OK, so the Mail and Maps picks above
		// are kept.
		choose("Application Tags", "Games");
		choose("Freestyle Tags", "Later");

		Screen.click(screen, "Daily");
		// The tag header counts 4 entries: Games, Later, Mail and Maps. Each entry row names the
		// tag and the entry's kind, and the freestyle tag Later follows as its own empty tag.
		assertEquals(Arrays.asList("Daily | 4 shortcuts", "Games | Daily (Application tag)", "Later | Daily (Freestyle tag)",
				"Mail | Daily (Application)", "Maps | Daily (Application)", "Later | 0 shortcut"), Screen.rows(screen));

		// Unchecked, Maps leaves the tag, and with no tag left its entry is gone.
		choose("Application Shortcuts", "Maps");
		// Mail, Games and Later are the three entries left.
		assertEquals(3, new MixtureDAO(Host.db()).getMixtureInfos().size());
	}

	@Test
	public void bookmarksAndContactsTooAndThePickerOpensEachByItsKind() {
		Phone.providers();
		// The bookmark flag of 1 lets the row appear among the bookmarks that BookmarkShortcuts
		// offers.
		Host.insert(BookmarkShortcutsTest.BROWSER, "title", "Google", "url", "http://www.google.com/", "bookmark", 1);
		Host.insert(ContactShortcutsTest.CONTACTS, "display_name", "Alice", "has_phone_number", 1);
		// The bookmarks screen, opened once, keeps the bookmarks that the freestyle screen offers.
		Host.open(BookmarkShortcuts.class, new Intent());
		screen = Host.open(MixtureShortcuts.class, new Intent());
		Screen.menu(screen, "Add tag");
		Screen.type(screen, "Daily");
		Screen.click(screen, "Create");
		choose("Bookmark Shortcuts", "Google");
		choose("Contact Shortcuts", "Alice");
		// Search is offered among the bookmark tags although this test never creates it.
		choose("Bookmark Tags", "Search");

		Screen.click(screen, "Daily");
		assertEquals(Arrays.asList("Daily | 3 shortcuts", "Alice | Daily (Contact)", "Google | Daily (Bookmark)",
				"Search | Daily (Bookmark tag)"), Screen.rows(screen));
		// Daily is the only freestyle tag created here, and the picker is opened for tag_id 1.
		Intent daily = new Intent().putExtra("tag_id", 1);
		// The picker lists Alice, Google and then Search, so item 0 opens the contact's URI and
		// item 1 the bookmark's URL.
		String[] opened = { "content://com.android.contacts/contacts/1", "http://www.google.com/" };
		for (int i = 0; i < opened.length; i++) {
			// A fresh picker is opened for each tap, so each check reads that picker's own next
			// started activity.
			MixturePicker picker = Host.open(MixturePicker.class, daily);
			Screen.item(picker, i);
			assertEquals(opened[i], shadowOf(picker).getNextStartedActivity().getDataString());
		}
		MixturePicker picker = Host.open(MixturePicker.class, daily);
		Screen.click(picker, "Search");
		// Tapping a bookmark-tag entry leads to BookmarkPicker, and splitting on " | " keeps only
		// the title of its first row.
		assertEquals("Google", Screen.rows(Host.follow(picker, BookmarkPicker.class)).get(0).split(" \\| ")[0]);
	}

	/**
	 * Long-clicks Daily, opens Multi-selection, picks the kind, taps one item and commits with OK.
	 * The tap toggles the item, so calling it again for a chosen item unchecks it.
	 */
	private void choose(String kind, String item) {
		Screen.longClick(screen, "Daily");
		Screen.click(screen, "Multi-selection");
		Screen.click(screen, kind);
		Screen.click(screen, item);
		Screen.click(screen, "OK");
	}
}
