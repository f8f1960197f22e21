/*
 * Puts in place, through Robolectric shadows, the parts of the phone outside the app: other
 * programs' content providers and their rows, installed packages with launcher activities and
 * icons, and widgets placed on the home screen. Every method acts on the one RuntimeEnvironment
 * application, so what one call installs or inserts is seen by later calls and by the app's own
 * code in the same test. providers must run before insert targets one of those authorities.
 */
package com.draravel.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import java.util.Arrays;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.BrowserBookmarks;
import stubs.Contacts;
import stubs.FileManagerBookmarks;

/**
 * Host part: what the phone holds besides this app, put in place through Robolectric.
 */
public final class Phone {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Phone() {
	}

	/** The browser's bookmarks, the address book and the file manager's bookmarks, all empty. */
	public static void providers() {
		// Each provider class is registered under its authority, so the application's content
		// resolver routes calls for that authority to it.
		Robolectric.setupContentProvider(BrowserBookmarks.class, BrowserBookmarks.AUTHORITY);
		Robolectric.setupContentProvider(Contacts.class, Contacts.AUTHORITY);
		Robolectric.setupContentProvider(FileManagerBookmarks.class, FileManagerBookmarks.AUTHORITY);
	}

	/** The home screen places widgets of this app until one has this id, and returns its view. */
	public static View widget(int id) {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		ShadowAppWidgetManager widgets = shadowOf(manager);
		ComponentName provider = new ComponentName(RuntimeEnvironment.getApplication(), ShortcutWidget.class);
		// Places widgets one after another until the id appears: with 1 and 2 placed and 5 asked
		// for, it creates 3, 4 and 5. The second test also ends the loop once a new id reaches or
		// passes the one asked for, so an id that is never handed out cannot loop forever.
		while (!Arrays.stream(manager.getAppWidgetIds(provider)).anyMatch(placed -> placed == id)
				&& widgets.createWidget(ShortcutWidget.class, R.layout.widget) < id) {
		}
		// The view shows whatever the last update of that widget drew.
		return widgets.getViewFor(id);
	}

	/** Adds a row to another program's provider, as that program would. */
	public static void insert(String uri, Map<String, String> columns) {
		ContentValues values = new ContentValues();
		// Every value is put as a string; the provider gets no typed columns.
		for (Map.Entry<String, String> column : columns.entrySet()) {
			values.put(column.getKey(), column.getValue());
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}

	/**
	 * Installs a package. With an activity it is an app on the launcher; sourceDir is its package
	 * file (an icon pack is a zip of images), or null for a made-up path.
	 */
	public static void install(String pkg, String label, String activity, int versionCode, String sourceDir) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		app.enabled = true;
		// Both source paths point to the same file, so either one gives the package's contents.
		app.sourceDir = app.publicSourceDir = sourceDir != null ? sourceDir : "/data/app/" + pkg + ".apk";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = app;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// Each app shows a plain square of its own colour as its icon.
		Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// & binds tighter than |, so the low 24 bits of the hash give the colour and the top byte
		// forces full opacity: a hash of 0x12345678 gives 0xff345678.
		square.eraseColor(0xff000000 | pkg.hashCode() & 0xffffff);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		pm.setApplicationIcon(pkg, new BitmapDrawable(resources, square));
		// Both icon lookups are set, so the badged and the unbadged path give the same square.
		pm.setUnbadgedApplicationIcon(pkg, new BitmapDrawable(resources, square));
		if (activity != null) {
			ComponentName component = new ComponentName(pkg, activity);
			// The label is set on the ActivityInfo as well, so a listing of launcher activities
			// shows it.
			pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			// The MAIN and LAUNCHER filter is what lets a query for launcher activities find this
			// one.
			pm.addIntentFilterForActivity(component, launcher);
			pm.addActivityIcon(component, new BitmapDrawable(resources, square));
		}
	}
}
