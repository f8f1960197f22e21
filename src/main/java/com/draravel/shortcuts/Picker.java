/*
 * Base for the picker activities: it turns the window into a title-less system dialog, opens the
 * shortcuts database helper on create and closes it on destroy, finishes when a touch lands
 * outside its window, and styles grid labels from the label_lines preference.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draravel.shortcuts.db.ShortcutsDBHelper;

/**
 * Common features for picker window.
 * 
 */
public abstract class Picker extends Activity {
	/**
	 * Open from onCreate until onDestroy closes it.
	 */
	protected SQLiteOpenHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window theWindow = this.getWindow();
		// Requested before any content is set, since window features must be requested before the
		// content view exists.
		theWindow.requestFeature(Window.FEATURE_NO_TITLE);

		// show the picker as a system dialog window
		theWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
		theWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		helper = new ShortcutsDBHelper(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * make it close the activity when user touch outside
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean isInside = true;

		int[] testLoc = new int[2];

		testLoc[0] = 0;
		testLoc[1] = 0;

		View testRect = getWindow().getDecorView();

		testRect.getLocationOnScreen(testLoc);

		// Window bounds in screen coordinates, from the decor view's on-screen position plus its
		// width and height.
		Rect rect = new Rect(testLoc[0], testLoc[1], testLoc[0] + testRect.getWidth(), testLoc[1] + testRect.getHeight());

		// Raw coordinates are rounded to the nearest pixel: 10.6 becomes 11 and 10.4 becomes 10.
		int x = (int) (event.getRawX() + 0.5);
		int y = (int) (event.getRawY() + 0.5);

		if (rect.contains(x, y)) {
			isInside = super.onTouchEvent(event);
		} else {
			// A touch outside finishes the activity and reports the event as handled, since
			// isInside keeps its initial true.
			this.finish();
		}

		return isInside;
	}

	/**
	 * decorate the grid label.
	 */
	protected void decorateGridLabel(TextView label) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to one line when unset; 0 hides the label, 2 gives two lines, and any other
		// value leaves the label visible with its line settings unchanged.
		String labelLine = preferences.getString("label_lines", "1");

		if ("0".equals(labelLine)) {
			label.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);

			if ("1".equals(labelLine)) {
				label.setSingleLine(true);
				label.setMaxLines(1);
				label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// -1 makes the marquee repeat indefinitely.
				label.setMarqueeRepeatLimit(-1);
			} else if ("2".equals(labelLine)) {
				label.setSingleLine(false);
				label.setLines(2);
			}
		}
	}
}
