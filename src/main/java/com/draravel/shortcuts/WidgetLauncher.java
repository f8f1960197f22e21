package com.draravel.shortcuts;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.draravel.shortcuts.core.ShortcutsUtils;
import com.draravel.shortcuts.model.TagWrapper;

/**
 * Widget Launcher
 */
public class WidgetLauncher extends Launcher {
	
	//Init value
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * The widget host only keeps the widget if the result is RESULT_OK with EXTRA_APPWIDGET_ID.
	 * Otherwise the earlier RESULT_CANCELED stands.
	 */
	private void saveAndRefreshWidget(String name, int id) {
		// Save the label and value
		ShortcutsUtils.saveWidgetInfo(this, mAppWidgetId, name, id);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetLauncher.this);

		ShortcutWidget.updateAppWidget(WidgetLauncher.this, appWidgetManager, mAppWidgetId);

		//make the id return
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	protected void createCategoryShortcut(Category category) {
		// Category widgets are stored with id 0, matching category shortcuts.
		saveAndRefreshWidget(category.name, 0);
	}

	@Override
	protected void createShortcut(TagWrapper tag) {
		saveAndRefreshWidget(tag.desc, tag.id);
	}

	@Override
	protected boolean onPreCreate() {
		boolean finish = false ;
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// If the extra is missing, the id stays INVALID_APPWIDGET_ID.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The result is already RESULT_CANCELED, so the host drops the placement.
			finish();
			finish = true ;
		}
		return finish ;
	}

	

}
