/*
 * Opens ShortcutsLauncher with ACTION_CREATE_SHORTCUT and checks what it lists and returns.
 * Sections not yet set up show guide entries. A tag or built-in list returns a shortcut with its
 * name, icon resource and picker intent. A long press on a category returns a category shortcut,
 * and any other action is cancelled.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.Tag;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen asks ShortcutsLauncher for a shortcut. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private static final Intent CREATE = new Intent(Intent.ACTION_CREATE_SHORTCUT);

	@Test
	public void beforeASectionWasOpenedItsGuideEntryOpensIt() {
		ShortcutsLauncher launcher = Host.open(ShortcutsLauncher.class, CREATE);
		assertEquals(Arrays.asList("Application Shortcuts", "Tap here to set up application shortcuts", "Bookmark Shortcuts",
				"Tap here to set up bookmark shortcuts", "Contact Shortcuts", "Tap here to set up contact shortcuts",
				"Freestyle Shortcuts"), Screen.rows(launcher));
		Screen.click(launcher, "Tap here to set up bookmark shortcuts");
		assertEquals(BookmarkShortcuts.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// Opening a section from its guide entry leaves the launcher running, unlike choosing a
		// shortcut.
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void aTagGivesItsNameIconAndPicker() {
		// Without this the app section would count as not set up and show its guide entry instead
		// of its tags.
		Host.appsReady();
		Tag<AppInfo> games = new Tag<AppInfo>();
		games.name = "Games";
		games.icon = "tag_games";
		AppTagDAO tags = new AppTagDAO(Host.db());
		tags.addTag(games);

		ShortcutsLauncher launcher = Host.open(ShortcutsLauncher.class, CREATE);
		assertEquals(Arrays.asList("Application Shortcuts", "All Applications", "Games | 0 application"),
				Screen.rows(launcher).subList(0, 3));
		Screen.click(launcher, "Games");

		Intent picker = shortcut(launcher, "Games", "tag_games", AppPicker.class);
		// The picker is told which tag to open by its stored id; -10 is only the fallback if the
		// extra is missing.
		assertEquals(tags.getTags().get("Games").id, picker.getIntExtra("tag_id", -10));
	}

	@Test
	public void aLongPressOnACategoryGivesACategoryShortcut() {
		ShortcutsLauncher launcher = Host.open(ShortcutsLauncher.class, CREATE);
		Screen.longClick(launcher, "Freestyle Shortcuts");

		Intent picker = shortcut(launcher, "Freestyle Shortcuts", "tag_organizer", CategoryPicker.class);
		assertEquals("Freestyle Shortcuts", picker.getStringExtra("category_name"));
	}

	@Test
	public void theBookmarkAndContactCategoriesBeginWithTheirBuiltInLists() {
		Phone.providers();
		// Opening each section once runs its first-run setup, which adds the built-in tags that
		// the launcher then lists.
		Host.open(BookmarkShortcuts.class, new Intent());
		Host.open(ContactShortcuts.class, new Intent());
		ShortcutsLauncher launcher = Host.open(ShortcutsLauncher.class, CREATE);
		assertEquals(Arrays.asList("Bookmark Shortcuts", "All Bookmarks", "Latest Visited", "Most Visited", "Entertainment | 0 bookmark"),
				Screen.rows(launcher).subList(2, 7));
		assertEquals(Arrays.asList("Contact Shortcuts", "All Contacts", "Most Contacted", "Latest Contacted", "Favorite Contacts",
				"Co-workers | 0 contact"), Screen.rows(launcher).subList(12, 18));
		Screen.click(launcher, "Most Contacted");
		Intent picker = shortcut(launcher, "Most Contacted", "tag_contact", ContactPicker.class);
		// Built-in lists are passed with negative ids; Most Contacted is -6.
		assertEquals(-6, picker.getIntExtra("tag_id", 0));
	}

	@Test
	public void anyOtherActionIsCancelled() {
		// Only create runs here, since the launcher finishes at once for an action it does not
		// handle.
		ShortcutsLauncher launcher = Robolectric.buildActivity(ShortcutsLauncher.class, new Intent(Intent.ACTION_MAIN)).create().get();
		assertTrue(launcher.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
	}

	/** The shortcut that the launcher returned: its name and icon, and the picker it opens. */
	private static Intent shortcut(Activity launcher, String name, String icon, Class<?> picker) {
		assertTrue(launcher.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
		Intent result = shadowOf(launcher).getResultIntent();
		assertEquals(name, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource resource = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is passed as the name of a drawable resource in this package, not as a bitmap.
		assertEquals("com.draravel.shortcuts:drawable/" + icon, resource.resourceName);
		Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(picker.getName(), opens.getComponent().getClassName());
		return opens;
	}
}
