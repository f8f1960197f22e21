/*
 * Draws and cleans up home screen widgets through ShortcutsUtils. onUpdate redraws each widget id
 * the host passes, and onDeleted drops the saved configuration of each removed id. updateAppWidget
 * is static, so other code can redraw one widget once its configuration has been saved.
 */
package com.draravel.shortcuts;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.draravel.shortcuts.core.ShortcutsUtils;

/**
 * Home screen widget: a tag or category chosen in WidgetLauncher, drawn with its label and icon;
 * a click opens its picker.
 */
public class ShortcutWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// Each removed id's stored widget info is dropped here; nothing else in this class
			// removes it.
			ShortcutsUtils.deleteWidgetInfo(context, appWidgetId);
		}
	}

	/**
	 * A widget whose configuration has not been saved yet is left as the host drew it.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		if (ShortcutsUtils.isInitialized(context, appWidgetId)) {
			// A fresh RemoteViews from the widget layout is filled by ShortcutsUtils and pushed
			// whole, replacing what the host drew.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			ShortcutsUtils.decorateWidgetViews(context, appWidgetId, views);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
