/*
 * Static helpers shared by the screen tests. The database helper is cached per Robolectric
 * application, since each test gets a fresh application, and open drives an activity through
 * setup.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.draravel.shortcuts.db.ShortcutsDBHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests need from the phone: time for background threads, the database, settings, apps and screens. */
final class Host {

	/** Idles the main looper until the condition holds, for up to five seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms make the five-second limit; each round first runs whatever
		// background work posted to the main thread.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	private static ShortcutsDBHelper db;
	private static Application dbOwner;

	/** The app's database, one helper a test. */
	static ShortcutsDBHelper db() {
		// A new application means a new test, so the old helper is closed and a new one is opened
		// on this test's database.
		if (dbOwner != RuntimeEnvironment.getApplication()) {
			if (db != null) {
				db.close();
			}
			db = new ShortcutsDBHelper(RuntimeEnvironment.getApplication());
			dbOwner = RuntimeEnvironment.getApplication();
		}
		return db;
	}

	/** The default settings, which the preferences screen writes. */
	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Marks the app list as set up, so that AppShortcuts reads it without the first-run thread. */
	static void appsReady() {
		// Written to pref.xml, not to the default settings that settings returns.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref.xml", 0).edit().putBoolean("appInitialized", true)
				.commit();
	}

	static void installMailAndMaps() {
		Phone.install("com.example.mail", "Mail", "com.example.mail.Inbox", 3, null);
		Phone.install("com.example.maps", "Maps", "com.example.maps.Map", 7, null);
	}

	/** A row of another program's provider, from column and value pairs. */
	static void insert(String uri, Object... columns) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Arguments alternate column name and value, and every value becomes a string, so 12 goes
		// in as "12"; an odd count leaves the last name without a value and throws.
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		Phone.insert(uri, values);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the screen is fully shown
		// when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity that the screen asked for, opened as the phone would. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// peek checks the next started activity without consuming it, so getNextStartedActivity
		// can then take it and open it.
		assertEquals(screen.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
		return open(screen, shadowOf(from).getNextStartedActivity());
	}
}
