/*
 * Turns drawable names into resource ids by reading static fields of the generated R.drawable
 * class through reflection, and lists the drawable names that start with the tag_ prefix.
 */
package com.draravel.shortcuts.core;

import android.util.Log;

import com.draravel.shortcuts.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class RDrawableUtils {

	private static final String ICON_PREFIX = "tag_";
	private static List<String> icons;

	public static int getDrawableResourceId(String name) {
		int resId;
		try {
			// get resource R.drawable value through reflection
			Field field = R.drawable.class.getField(name);
			// The fields are static, so getInt takes a null receiver; any lookup failure is logged
			// and falls back to the tag_manager drawable.
			resId = field.getInt(null);
		} catch (Exception e) {
			Log.e("com.draravel.shortcuts", "Error when load drawable resource: " + name, e);
			resId = R.drawable.tag_manager;
		}
		return resId;
	}

	public static List<String> getIconNames() {
		// Built by scanning once, then cached in the static field and returned as the same list on
		// later calls.
		if (icons == null) {
			icons = new ArrayList<String>();
			Field[] fields = R.drawable.class.getFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				if (fieldName.startsWith(ICON_PREFIX))
					icons.add(fieldName);
			}
		}
		return icons;
	}
}
