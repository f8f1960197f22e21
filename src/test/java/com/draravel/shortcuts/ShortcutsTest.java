/*
 * Tests of the home screen and the help screen. Each of the six buttons must carry its label,
 * start its own screen, and resolve against the manifest. The help text is read from the
 * ScrollView that fills the content view.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	@Test
	public void eachButtonOpensItsScreenUnderTheVersion() {
		Shortcuts home = Host.open(Shortcuts.class, new Intent());
		assertEquals("Version: 1.0", ((TextView) home.findViewById(R.id.versionText)).getText().toString());

		// The three arrays are read by the same index, so their orders must match.
		int[] buttons = { R.id.app_button, R.id.bookmark_button, R.id.contact_button, R.id.freestyle_button,
				R.id.exchange_button, R.id.help_button };
		String[] labels = { "Application Shortcuts", "Bookmark Shortcuts", "Contact Shortcuts", "Freestyle Shortcuts",
				"Backup", "Help" };
		Class<?>[] screens = { AppShortcuts.class, BookmarkShortcuts.class, ContactShortcuts.class,
				MixtureShortcuts.class, Exchange.class, Help.class };
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) home.findViewById(buttons[i]);
			assertEquals(labels[i], button.getText().toString());
			button.performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only its
			// own button's start.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The manifest declares the screen, so the phone can open it.
			assertNotNull(home.getPackageManager().resolveActivity(started, 0));
		}
	}

	@Test
	public void helpShowsTheHelpText() {
		Help help = Host.open(Help.class, new Intent());
		// The help layout holds a ScrollView as the content's first child, with a TextView inside
		// it.
		ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertTrue(text.startsWith("Shortcuts files your applications"));
	}
}
