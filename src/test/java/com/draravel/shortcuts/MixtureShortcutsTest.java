package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draravel.shortcuts.db.MixtureDAO;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixtureShortcutsTest {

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
		assertEquals(Arrays.asList("Application Shortcuts", "Application Tags", "Bookmark Shortcuts", "Bookmark Tags",
				"Contact Shortcuts", "Contact Tags", "Freestyle Tags"), Screen.rows(screen));
		Screen.click(screen, "Application Shortcuts");
		Screen.click(screen, "Mail");
		Screen.click(screen, "Maps");
		Screen.click(screen, "OK");
		choose("Application Tags", "Games");
		choose("Freestyle Tags", "Later");

		Screen.click(screen, "Daily");
		assertEquals(Arrays.asList("Daily | 4 shortcuts", "Games | Daily (Application tag)", "Later | Daily (Freestyle tag)",
				"Mail | Daily (Application)", "Maps | Daily (Application)", "Later | 0 shortcut"), Screen.rows(screen));

		// Unchecked, Maps leaves the tag, and with no tag left its entry is gone.
		choose("Application Shortcuts", "Maps");
		assertEquals(3, new MixtureDAO(Host.db()).getMixtureInfos().size());
	}

	private void choose(String kind, String item) {
		Screen.longClick(screen, "Daily");
		Screen.click(screen, "Multi-selection");
		Screen.click(screen, kind);
		Screen.click(screen, item);
		Screen.click(screen, "OK");
	}
}
