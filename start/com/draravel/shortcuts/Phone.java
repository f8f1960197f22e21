package com.draravel.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Host part: what the phone holds besides this app, put in place through Robolectric.
 */
public final class Phone {

	private Phone() {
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
		app.sourceDir = app.publicSourceDir = sourceDir != null ? sourceDir : "/data/app/" + pkg + ".apk";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = app;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// Each app shows a plain square of its own colour as its icon.
		Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		square.eraseColor(0xff000000 | pkg.hashCode() & 0xffffff);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		pm.setApplicationIcon(pkg, new BitmapDrawable(resources, square));
		pm.setUnbadgedApplicationIcon(pkg, new BitmapDrawable(resources, square));
		if (activity != null) {
			ComponentName component = new ComponentName(pkg, activity);
			pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(component, launcher);
			pm.addActivityIcon(component, new BitmapDrawable(resources, square));
		}
	}
}
