/*
 * Runs AppShortcuts on a phone with a browser, mail and maps installed. The first run shows a
 * progress dialog while the apps are filed into categories. Afterwards a tap lists an app's tags,
 * launches the app, and files it under another tag, which the database then holds.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.draravel.shortcuts.db.AppDAO;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

	@Test
	public void theFirstRunFilesTheAppsAndATapOpensTheirTags() throws Exception {
		Phone.install("com.android.browser", "Browser", "com.android.browser.BrowserActivity", 1, null);
		Host.installMailAndMaps();

		AppShortcuts screen = Host.open(AppShortcuts.class, new Intent());
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		// Filing runs off the main thread, so the test idles the looper until the progress dialog
		// is gone.
		Host.waitFor(() -> Screen.dialog() == null);
		// The known browser goes under Internet; the rest, this app's two entries too, under Other.
		assertEquals(Arrays.asList("Android | 0 shortcut", "Communication | 0 shortcut", "Games | 0 shortcut",
				"Internet | 1 shortcut", "Multimedia | 0 shortcut", "Tools | 0 shortcut", "Other Shortcuts | 4 shortcuts"),
				Screen.rows(screen));

		Screen.click(screen, "Other Shortcuts");
		Screen.click(screen, "Mail");
		assertTrue(Screen.texts(Screen.top(screen)).contains("Tags for Mail"));
		Screen.click(screen, "Launch");
		// Mail was installed with the activity com.example.mail.Inbox, which flattens to the short
		// form package/.Inbox.
		assertEquals("com.example.mail/.Inbox", shadowOf(screen).getNextStartedActivity().getComponent().flattenToShortString());

		Screen.click(screen, "Mail");
		Screen.click(screen, "Games");
		Screen.click(screen, "OK");
		// Stored apps are keyed as package:activity, and the tag choice is saved as soon as OK is
		// pressed.
		assertEquals(Arrays.asList("Games"), new AppDAO(Host.db()).getAppInfo("com.example.mail:com.example.mail.Inbox").tags);
		assertEquals("Games | 1 shortcut", Screen.rows(screen).get(2));
	}
}
