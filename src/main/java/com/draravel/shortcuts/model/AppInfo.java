/*
 * Taggable item adding an icon drawable, identifier and integer version code.
 */
package com.draravel.shortcuts.model;

import android.graphics.drawable.Drawable;

public class AppInfo extends Taggable {

	public Drawable icon;

	public String identifier;

	public int versionCode;

}
