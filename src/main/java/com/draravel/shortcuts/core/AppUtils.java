/*
 * Converts between launchable activities and the single-string identifiers used to store them, in
 * the form package + ":" + activity class name. getAvailableIdentifiers builds these strings with
 * toAppIdentifier, and fromAppIdentifier splits one back into a ComponentName.
 */
package com.draravel.shortcuts.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AppUtils {
	private static final String SPLIT = ":";

	/**
	 * String.valueOf turns a null package into "null", so the result is never null. For example,
	 * "com.a" and "com.a.Main" give "com.a:com.a.Main".
	 */
	public static String toAppIdentifier(String pkgName, String actName) {
		return new StringBuilder(String.valueOf(pkgName)).append(SPLIT).append(actName).toString();
	}

	public static ComponentName fromAppIdentifier(String identifier) {
		ComponentName component = null;
		try {
			// A null identifier, or one that does not split into exactly two parts, is logged and
			// yields null rather than an exception. Examples are an activity name containing ":"
			// or "pkg:", which splits to one part.
			String[] parts = identifier.split(SPLIT);
			if (parts.length != 2) {
				throw new IllegalArgumentException("Application identifier not valid: " + identifier);
			}

			component = new ComponentName(parts[0], parts[1]);
		} catch (Throwable e) {
			Log.e(Constants.TAG, "Error when parse application identifier: ", e);
		}
		return component;
	}

	/**
	 * Get the available application package and activity names from package manager.
	 * 
	 * @param ctx
	 *            The context.
	 * @return Application package and activity names in non-sorted order.
	 */
	public static Set<String> getAvailableIdentifiers(Context ctx) {
		Set<String> identifiers = new HashSet<String>();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Only activities declaring MAIN with LAUNCHER are returned, and the set removes any
		// duplicate pairs.
		List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo app : apps) {
			String pkgName = app.activityInfo.packageName;
			String actName = app.activityInfo.name;

			String identifier = AppUtils.toAppIdentifier(pkgName, actName);
			identifiers.add(identifier);
		}

		return identifiers;
	}
}
