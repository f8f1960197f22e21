/*
 * Tests of the Preferences screen, opened fresh before each test. Taps go through Screen either by
 * title or by list position, and results are read back from Host.settings or from the screen's
 * rows and dialogs.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private Preferences screen;

	@Before
	public void open() {
		screen = Host.open(Preferences.class, new Intent());
	}

	@Test
	public void everySettingIsSaved() {
		Screen.click(screen, "Show close button");
		Screen.click(screen, "Favorites by default");
		Screen.click(screen, "Show favorites");
		Screen.click(screen, "Sorting");
		Screen.click(screen, "alphabetically");
		Screen.click(screen, "Grid labels");
		Screen.click(screen, "two lines");
		// Positions 7, 9 and 11 are the three special-list switches, as the check on appSpecial,
		// bookmarkSpecial and contactSpecial below confirms.
		for (int special : new int[] { 7, 9, 11 }) {
			Screen.item(screen, special);
		}
		Screen.click(screen, "Phone contacts only");

		SharedPreferences settings = Host.settings();
		assertTrue(settings.getBoolean("showClose", false));
		assertTrue(settings.getBoolean("defaultStar", false));
		// Show favorites starts on, so one tap turns it off. The choices stored are "1" for
		// alphabetical sorting and "2" for two label lines.
		assertFalse(settings.getBoolean("showStar", true));
		assertEquals("1", settings.getString("sorting", "0"));
		assertEquals("2", settings.getString("label_lines", "1"));
		assertTrue(settings.getBoolean("appSpecial", false) && settings.getBoolean("bookmarkSpecial", false)
				&& settings.getBoolean("contactSpecial", false));
		assertFalse(settings.getBoolean("contactType", true));
		// The Sorting summary follows the saved choice.
		assertTrue(Screen.rows(screen).contains("Sorting | Items are sorted alphabetically"));
		// Favorites by default depends on showing favorites.
		assertFalse(Screen.row(screen, "Favorites by default").isEnabled());
	}

	@Test
	public void donatingWithoutThePaymentAppAsksToDownloadIt() {
		// Both items open a "Payment required" dialog whose Download starts a market search for
		// the payment package. Neither sets donate.
		for (int donateOrActivate : new int[] { 14, 15 }) {
			Screen.item(screen, donateOrActivate);
			// Screen.top returns the topmost window, here the dialog.
			assertTrue(Screen.texts(Screen.top(screen)).contains("Payment required"));
			Screen.click(screen, "Download");
			assertEquals("market://search?q=pname:com.draravel.payment",
					shadowOf(screen).getNextStartedActivity().getDataString());
		}
		assertFalse(Host.settings().getBoolean("donate", false));
	}

	@Test
	public void aboutShowsTheVersion() {
		Screen.click(screen, "About Shortcuts");
		assertTrue(Screen.texts(Screen.top(screen)).contains("Ver. 1.0"));
	}
}
