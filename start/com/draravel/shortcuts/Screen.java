/*
 * Simulates user input on whatever window lies on top of an activity, which top finds through
 * dialog(activity). Text lookups walk the visible view tree with find and all, which stop at
 * AdapterViews, so a list's rows are searched through rowView instead, including rows scrolled
 * away that the adapter builds on demand. Every action ends in idle, so messages posted by the tap
 * run before the next step reads the screen; settle waits longer, for background threads.
 */
package com.draravel.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * Host part: what a user does on the phone's screen, on the window on top (the last dialog shown,
 * or the activity): tap a text, a list row or a view, long-press a row, pick a menu item, type.
 */
public final class Screen {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Screen() {
	}

	/** Taps the list row or the view showing the text. */
	public static void click(Activity activity, String text) {
		View root = top(activity);
		// Lists are searched first, so a row showing the text wins over a plain view with the same
		// text.
		for (AdapterView<?> list : all(root, AdapterView.class)) {
			int i = indexOf(list, text);
			if (i >= 0) {
				// The row view, position and id are passed as a real tap would hand them to the
				// list's listener.
				list.performItemClick(rowView(list, i), i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		View view = find(root, text);
		if (view == null) {
			throw new IllegalArgumentException("Nothing on top shows " + text);
		}
		// A text inside a clickable layout is usually not clickable itself, so the tap climbs to
		// the nearest clickable ancestor, or to the topmost view reached.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** Taps the view with this id name, within the list row showing rowText if that is given. */
	public static void clickId(Activity activity, String id, String rowText) {
		View scope = rowText != null ? row(activity, rowText) : top(activity);
		// The id name is looked up among the app's ids first, then among the platform's own, such
		// as the buttons of an AlertDialog.
		View view = scope.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		if (view == null) {
			view = scope.findViewById(activity.getResources().getIdentifier(id, "id", "android"));
		}
		view.performClick();
		idle();
	}

	public static void longClick(Activity activity, String text) {
		row(activity, text).performLongClick();
		idle();
	}

	/** Taps the row at this position of the first list on top. */
	public static void item(Activity activity, int position) {
		// Uses the first visible list in the window on top.
		AdapterView<?> list = all(top(activity), AdapterView.class).get(0);
		list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Opens the options menu and picks the item with this title. */
	public static void menu(Activity activity, String title) {
		activity.openOptionsMenu();
		// getOptionsMenu gives the menu that openOptionsMenu just built.
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
				idle();
				return;
			}
		}
		throw new IllegalArgumentException("No menu item " + title);
	}

	/** Types into the first text field on top, in place of what it held. */
	public static void type(Activity activity, String text) {
		all(top(activity), EditText.class).get(0).setText(text);
		idle();
	}

	/** The back key: closes the dialog on top, or the activity. */
	public static void back(Activity activity) {
		Dialog dialog = dialog(activity);
		if (dialog != null) {
			// cancel, as the back key does, so the dialog's cancel listener runs.
			dialog.cancel();
		} else {
			activity.onBackPressed();
		}
		idle();
	}

	/** The list row showing the text in the window on top, scrolled onto the screen. */
	public static View row(Activity activity, String text) {
		for (AdapterView<?> list : all(top(activity), AdapterView.class)) {
			int i = indexOf(list, text);
			if (i >= 0) {
				// A row outside the shown range is scrolled to and laid out again at the current
				// size. With the first visible row 0, 8 children and i = 12, setSelection(12) and
				// the new layout make row 12 a real child, so the returned view is the one on
				// screen.
				if (i < list.getFirstVisiblePosition() || i >= list.getFirstVisiblePosition() + list.getChildCount()) {
					list.setSelection(i);
					list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
					list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				}
				return rowView(list, i);
			}
		}
		throw new IllegalArgumentException("No row shows " + text);
	}

	/** The position of the first row of the list that shows the text, or -1. */
	private static int indexOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (find(rowView(list, i), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The row on screen, or one the list's adapter makes for a row scrolled away. */
	static View rowView(AdapterView<?> list, int position) {
		// Index among the list's children: with row 5 first on screen, position 7 is child 2.
		int shown = position - list.getFirstVisiblePosition();
		if (shown >= 0 && shown < list.getChildCount()) {
			return list.getChildAt(shown);
		}
		// A view the adapter makes fresh, with no view to reuse; it is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of each row of the first list on top. */
	public static List<String> rows(Activity activity) {
		AdapterView<?> list = all(top(activity), AdapterView.class).get(0);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(String.join(" | ", texts(rowView(list, i))));
		}
		return rows;
	}

	/** The texts that a view shows. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (TextView text : all(view, TextView.class)) {
			// Empty texts are left out, so blank placeholders add no separators.
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static View find(View view, String text) {
		// Invisible and gone views, along with everything inside them, never match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Lists are not descended into, since their children are only the rows on screen; their
		// rows are searched through indexOf.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible views of this type, lists included but not their rows. */
	static <T> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (type.isInstance(view)) {
				found.add(type.cast(view));
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					found.addAll(all(((ViewGroup) view).getChildAt(i), type));
				}
			}
		}
		return found;
	}

	/** The dialogs on screen, each once, the top one last. */
	public static List<Dialog> shownDialogs() {
		List<Dialog> shown = new ArrayList<>();
		// Robolectric records every show, so a dialog shown again is listed again; removing and
		// re-adding moves it to its latest show and drops dismissed ones. Shows of A, B, A give
		// [B, A].
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown.remove(dialog);
			if (dialog.isShowing()) {
				shown.add(dialog);
			}
		}
		return shown;
	}

	public static Dialog dialog() {
		List<Dialog> shown = shownDialogs();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	/** The dialog on top of this activity, or null: the last one shown that no other activity owns. */
	public static Dialog dialog(Activity activity) {
		Dialog top = null;
		for (Dialog dialog : shownDialogs()) {
			Context context = dialog.getContext();
			// A dialog's context may be wrapped, for example for its theme; unwrapping finds the
			// activity that owns it.
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			// A dialog not owned by any activity counts as on top of every activity.
			if (context == activity || !(context instanceof Activity)) {
				top = dialog;
			}
		}
		return top;
	}

	/** The window on top of the activity: the last dialog it showed, or itself. */
	public static View top(Activity activity) {
		Dialog dialog = dialog(activity);
		return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** The phone handles what the action posted. */
	private static void idle() {
		// Runs every task posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads finish and their messages reach the main looper. */
	public static void settle() {
		// Ten rounds of idling with a 30 ms pause give background threads time to post; the last
		// idle runs what they posted during the final pause.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
