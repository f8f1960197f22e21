/*
 * Tests of tag handling on the application screen, with Mail and Maps installed and the app list
 * ready before each test. They cover creating a tag under a unique name, renaming, deleting,
 * multi-selection and starring. The helpers drive the dialogs through Screen, and tags reads an
 * app's tag list straight from AppDAO.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.dialog.MultiSelectionDialog;
import com.draravel.shortcuts.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tags of the list screens, which all share BaseActivity; here on the application screen. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	/**
	 * Apps are keyed as "package:class", the form AppDAO looks them up by.
	 */
	private static final String MAIL = "com.example.mail:com.example.mail.Inbox";
	private static final String MAPS = "com.example.maps:com.example.maps.Map";

	private AppShortcuts screen;

	@Before
	public void openTheApplications() {
		Host.installMailAndMaps();
		Host.appsReady();
		screen = Host.open(AppShortcuts.class, new Intent());
	}

	@Test
	public void aNewTagNeedsANameThatNoTagHas() {
		Screen.menu(screen, "Add tag");
		// The dialog's Create button starts disabled with an empty name, turns on once text is
		// typed, and turns off again when the text is cleared.
		Button create = ((AlertDialog) Screen.dialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(create.isEnabled());
		Screen.type(screen, "Work");
		assertTrue(create.isEnabled());
		Screen.type(screen, "");
		assertFalse(create.isEnabled());
		Screen.type(screen, "Work");
		Screen.click(screen, "Create");

		Screen.menu(screen, "Add tag");
		assertFalse(create.isEnabled());
		Screen.type(screen, "Work");
		Screen.click(screen, "Create");
		// A duplicate name shows an error dialog. After OK, only one Work tag is listed.
		assertTrue(Screen.texts(Screen.top(screen)).contains("A tag named \"Work\" already exists. Please choose another name."));
		Screen.click(screen, "OK");
		assertEquals(Arrays.asList("Work | 0 shortcut", "Other Shortcuts | 4 shortcuts"), Screen.rows(screen));
	}

	@Test
	public void renamingAndDeletingATagCarryToItsItems() {
		addTag("Games");
		addTag("Work");
		Screen.longClick(screen, "Work");
		Screen.click(screen, "Multi-selection");
		Screen.click(screen, "Mail");
		Screen.click(screen, "Maps");
		Screen.click(screen, "OK");
		// Both apps are now tagged Work, as the later checks on Maps show.
		assertEquals(Arrays.asList("Work"), tags(MAIL));

		// Its own name is no clash, another tag's name is.
		modify("Work", "Work");
		assertEquals(null, Screen.dialog());
		// The clash leaves the tag unrenamed, so Maps still carries Work.
		modify("Work", "Games");
		assertTrue(Screen.texts(Screen.top(screen)).contains("A tag named \"Games\" already exists. Please choose another name."));
		Screen.click(screen, "OK");
		assertEquals(Arrays.asList("Work"), tags(MAPS));

		// Renaming rewrites the tag in every app that carries it.
		modify("Work", "Office");
		assertEquals(Arrays.asList("Office"), tags(MAIL));
		assertEquals(Arrays.asList("Office"), tags(MAPS));

		Screen.longClick(screen, "Office");
		Screen.click(screen, "Modify");
		// Delete sits inside the Modify dialog and asks for confirmation. The apps stay listed but
		// lose the tag.
		Screen.click(screen, "Delete");
		assertTrue(Screen.texts(Screen.top(screen)).contains("Delete the tag \"Office\"? Its shortcuts stay, without this tag."));
		Screen.click(screen, "OK");
		assertEquals(Collections.emptyList(), tags(MAIL));
		assertEquals(Arrays.asList("Games | 0 shortcut", "Other Shortcuts | 4 shortcuts"), Screen.rows(screen));
	}

	@Test
	public void multiSelectionStartsFromTheTaggedItemsAndTheStarIsSaved() {
		addTag("Work");
		// Files Mail under Work from the untagged list: open Other Shortcuts, tap Mail, choose
		// Work and confirm.
		Screen.click(screen, "Other Shortcuts");
		Screen.click(screen, "Mail");
		Screen.click(screen, "Work");
		Screen.click(screen, "OK");

		Screen.longClick(screen, "Work");
		Screen.click(screen, "Multi-selection");
		List<String> checked = new ArrayList<String>();
		// Collects the names of the dialog entries already checked; only Mail, filed above, should
		// be among them.
		for (MultiSelectionDialog.InfoWrapper<?> wrapper : ((MultiSelectionDialog<?>) Screen.dialog()).getInput()) {
			if (wrapper.checked) {
				checked.add(((AppInfo) wrapper.info).name);
			}
		}
		assertEquals(Arrays.asList("Mail"), checked);
		Screen.click(screen, "Cancel");

		Screen.click(screen, "Work");
		// Each tap on Mail's star is saved at once, toggling starred on and then off.
		Screen.clickId(screen, "starView", "Mail");
		AppDAO apps = new AppDAO(Host.db());
		assertTrue(apps.getAppInfo(MAIL).starred);
		Screen.clickId(screen, "starView", "Mail");
		assertFalse(apps.getAppInfo(MAIL).starred);
	}

	/**
	 * Creates a tag through the menu dialog.
	 */
	private void addTag(String name) {
		Screen.menu(screen, "Add tag");
		Screen.type(screen, name);
		Screen.click(screen, "Create");
	}

	/**
	 * Renames a tag through its long-click Modify dialog and confirms with OK.
	 */
	private void modify(String tag, String name) {
		Screen.longClick(screen, tag);
		Screen.click(screen, "Modify");
		Screen.type(screen, name);
		Screen.click(screen, "OK");
	}

	/**
	 * Reads the app's stored tag list straight from the database.
	 */
	private static List<String> tags(String app) {
		return new AppDAO(Host.db()).getAppInfo(app).tags;
	}
}
