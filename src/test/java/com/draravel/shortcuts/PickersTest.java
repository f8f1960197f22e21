/*
 * Tests of the pickers that a shortcut or widget opens, each started with ACTION_MAIN and a tag_id
 * extra. Before each test, Mail and Maps are installed and written into the app table under the
 * app tag Work, with only Maps starred. The helpers write tags, apps and freestyle entries
 * straight through the DAOs, bypassing the list screens. Preferences written to Host.settings
 * change sorting, the star filter, the close button and label lines. Negative or unknown tag ids
 * select built-in or empty lists.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a shortcut or a widget opens: the pickers. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * DAO over the shared test database, used by setup, by the app helper and for direct lookups.
	 */
	private final AppDAO apps = new AppDAO(Host.db());
	/**
	 * Id of the Work app tag, set in setup and passed as tag_id.
	 */
	private int work;

	@Before
	public void fileMailAndMapsUnderWork() {
		Host.installMailAndMaps();
		work = tag(new AppTagDAO(Host.db()), "Work");
		// An identifier is "package:class", the key under which AppDAO stores and finds the app.
		app("com.example.mail:com.example.mail.Inbox", "Mail", false, "Work");
		app("com.example.maps:com.example.maps.Map", "Maps", true, "Work");
	}

	@Test
	public void theAppPickerListsItsTagAndLaunchesTheChosenApp() {
		AppPicker picker = picker(AppPicker.class, work);
		assertEquals("Work", Screen.texts(picker.findViewById(R.id.name)).get(0));
		Screen.click(picker, "Mail");
		// The launch targets the component named by Mail's identifier, and the picker finishes
		// after it.
		assertEquals("com.example.mail/.Inbox", shadowOf(picker).getNextStartedActivity().getComponent().flattenToShortString());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void sortingPutsTheStarredFirstOrGoesByName() {
		// With default sorting the starred Maps comes before Mail. Setting sorting to "1" orders
		// by name, so Mail comes first.
		assertEquals(Arrays.asList("Maps", "Mail"), Screen.rows(picker(AppPicker.class, work)));
		Host.settings().edit().putString("sorting", "1").commit();
		assertEquals(Arrays.asList("Mail", "Maps"), Screen.rows(picker(AppPicker.class, work)));
	}

	@Test
	public void starFilterCloseButtonAndLabelsFollowThePreferences() {
		AppPicker picker = picker(AppPicker.class, work);
		// By default the close button is hidden and both apps show. One tap on the star view
		// filters the list to the starred Maps.
		assertEquals(View.GONE, picker.findViewById(R.id.closeView).getVisibility());
		assertEquals(2, Screen.rows(picker).size());
		Screen.clickId(picker, "starView", null);
		assertEquals(Arrays.asList("Maps"), Screen.rows(picker));

		// showClose shows the close button, defaultStar opens the list filtered to starred apps,
		// and label_lines "0" hides the labels.
		Host.settings().edit().putBoolean("showClose", true).putBoolean("defaultStar", true).putString("label_lines", "0").commit();
		picker = picker(AppPicker.class, work);
		// One starred app, its label hidden.
		assertEquals(Arrays.asList(""), Screen.rows(picker));
		Screen.clickId(picker, "closeView", null);
		assertTrue(picker.isFinishing());

		// With the star hidden, the defaultStar filter no longer applies and both apps are listed
		// again.
		Host.settings().edit().putBoolean("showStar", false).commit();
		picker = picker(AppPicker.class, work);
		assertEquals(View.GONE, picker.findViewById(R.id.starView).getVisibility());
		assertEquals(2, Screen.rows(picker).size());
	}

	@Test
	public void specialIdsStandForBuiltInLists() {
		// -9 is every app still installed; a cached app that is gone, and untagged, is dropped.
		app("com.example.gone:com.example.gone.Main", "Gone", false);
		AppPicker all = picker(AppPicker.class, -9);
		assertEquals("All Applications", Screen.texts(all.findViewById(R.id.name)).get(0));
		assertEquals(Arrays.asList("Maps", "Mail"), Screen.rows(all));
		assertNull(apps.getAppInfo("com.example.gone:com.example.gone.Main"));
		// A tag id that matches nothing, here 99, yields an empty list rather than an error.
		assertEquals(Collections.emptyList(), Screen.rows(picker(AppPicker.class, 99)));

		Intent applications = new Intent().putExtra("category_name", "Applications");
		// The category picker lists only the app tags until appSpecial is set. After that it adds
		// All Applications, whose tap opens AppPicker with tag_id -9.
		assertEquals(Arrays.asList("Work"), Screen.rows(Host.open(CategoryPicker.class, applications)));
		Host.settings().edit().putBoolean("appSpecial", true).commit();
		CategoryPicker category = Host.open(CategoryPicker.class, applications);
		assertEquals(Arrays.asList("All Applications", "Work"), Screen.rows(category));
		Screen.click(category, "All Applications");
		assertEquals(-9, Host.follow(category, AppPicker.class).getIntent().getIntExtra("tag_id", 0));
	}

	@Test
	public void theMixturePickerOpensEachEntryByItsKind() {
		int daily = tag(new MixtureTagDAO(Host.db()), "Daily");
		// Type 0 refers to an app by its row id; type 1 refers to an app tag by its tag id.
		mixture(0, apps.getAppInfo("com.example.mail:com.example.mail.Inbox").id);
		mixture(1, work);

		MixturePicker picker = picker(MixturePicker.class, daily);
		assertEquals(Arrays.asList("Mail", "Work"), Screen.rows(picker));
		Screen.click(picker, "Work");
		// An app-tag entry opens AppPicker for that tag, while an app entry launches the app
		// itself.
		assertEquals(work, Host.follow(picker, AppPicker.class).getIntent().getIntExtra("tag_id", 0));
		picker = picker(MixturePicker.class, daily);
		Screen.click(picker, "Mail");
		assertEquals("com.example.mail/.Inbox", shadowOf(picker).getNextStartedActivity().getComponent().flattenToShortString());
	}

	/**
	 * Opens a picker with ACTION_MAIN and the given tag_id, as a shortcut would.
	 */
	private static <T extends Activity> T picker(Class<T> picker, int tagId) {
		return Host.open(picker, new Intent(Intent.ACTION_MAIN).putExtra("tag_id", tagId));
	}

	/**
	 * Adds the tag by name, then reads back the id the DAO assigned by looking the name up in
	 * getTags.
	 */
	private static <T> int tag(com.draravel.shortcuts.db.TagDAO<T> dao, String name) {
		Tag<T> tag = new Tag<T>();
		tag.name = name;
		dao.addTag(tag);
		return dao.getTags().get(name).id;
	}

	/**
	 * Builds an AppInfo and passes it to both addAppInfo and updateAppInfo. Leaving out tags gives
	 * an untagged app.
	 */
	private void app(String identifier, String name, boolean starred, String... tags) {
		AppInfo app = new AppInfo();
		app.identifier = identifier;
		app.name = name;
		app.starred = starred;
		app.tags.addAll(Arrays.asList(tags));
		apps.addAppInfo(app);
		apps.updateAppInfo(app);
	}

	/**
	 * Stores the reference as a decimal string, always under the freestyle tag Daily.
	 */
	private static void mixture(int type, long ref) {
		MixtureInfo info = new MixtureInfo();
		info.type = type;
		info.ref_info = Long.toString(ref);
		info.tags.add("Daily");
		new MixtureDAO(Host.db()).addMixtureInfo(info);
	}
}
