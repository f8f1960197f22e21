/*
 * Tests the app's home-screen widget under Robolectric. Each test places a widget through
 * ShadowAppWidgetManager and drives WidgetLauncher with a configure intent that carries the widget
 * id. It then reads the view the shadow inflated for that id to check the label, the icon and the
 * activity a tap starts. The first test follows one widget from configuration through drawing, a
 * tap, a redraw after its tag is renamed, and deletion; the second covers a built-in list and a
 * whole category, and the third a launcher opened without an id.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.shortcuts.core.ShortcutsUtils;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Shared by AppWidgetManager, ShortcutsUtils and the resource lookups below, so all of them
	 * see the same stored widget state within a test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aChosenTagIsSavedAndDrawnWithLabelIconAndClick() {
		Tag<MixtureInfo> tag = new Tag<MixtureInfo>();
		tag.name = "Daily";
		tag.icon = "tag_games";
		MixtureTagDAO tags = new MixtureTagDAO(Host.db());
		// The tag must exist before the launcher opens, since the tap below expects it as the
		// first child of the fourth group.
		tags.addTag(tag);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// createWidget returns the new widget's id, which the configure intent, the launcher's
		// result and every later lookup on the shadow must carry.
		int widgetId = widgets.createWidget(ShortcutWidget.class, R.layout.widget);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		WidgetLauncher launcher = Host.open(WidgetLauncher.class, configure);
		ExpandableListView list = (ExpandableListView) launcher.findViewById(R.id.entryList);
		// The fourth category holds the freestyle tags.
		long child = ExpandableListView.getPackedPositionForChild(3, 0);
		// getFlatListPosition turns the packed (group 3, child 0) position into the flat row index
		// that performItemClick takes; the null view and zero id leave the work to the list's own
		// click listener.
		list.performItemClick(null, list.getFlatListPosition(child), 0);

		assertTrue(launcher.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
		// The -1 default makes a result without the extra fail the comparison.
		assertEquals(widgetId, shadowOf(launcher).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(ShortcutsUtils.isInitialized(context, widgetId));

		View widget = widgets.getViewFor(widgetId);
		assertEquals("Daily", ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString());
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.appwidget_image)).getDrawable();
		BitmapDrawable games = (BitmapDrawable) context.getResources().getDrawable(R.drawable.tag_games);
		// sameAs compares pixels, because the widget holds its own drawable rather than the
		// resource's instance.
		assertTrue(games.getBitmap().sameAs(icon.getBitmap()));

		widget.findViewById(R.id.widget).performClick();
		// A tap on the widget's pending intent lands in the application's list of started
		// activities, not in any activity's list.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MixturePicker.class.getName(), opened.getComponent().getClassName());
		// The -10 default keeps a missing extra from matching any real tag id.
		assertEquals(tags.getTags().get("Daily").id, opened.getIntExtra("tag_id", -10));

		// An update redraws it from the tag as it is now.
		Tag<MixtureInfo> daily = tags.getTags().get("Daily");
		daily.name = "Every day";
		// The tag is passed along with the name it was stored under before the rename.
		tags.updateTag(daily, "Daily");
		// A fresh provider instance redraws the widget, so the new label can only come from what
		// was stored, not from state kept by an earlier instance.
		new ShortcutWidget().onUpdate(context, AppWidgetManager.getInstance(context), new int[] { widgetId });
		assertEquals("Every day", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text)).getText().toString());

		new ShortcutWidget().onDeleted(context, new int[] { widgetId });
		// onDeleted must clear the saved configuration, or the id would still count as set up.
		assertFalse(ShortcutsUtils.isInitialized(context, widgetId));
	}

	@Test
	public void aBuiltInListOrACategoryIsDrawnWithItsOwnLabel() {
		// The empty providers are registered before any screen that may query them opens.
		Phone.providers();
		Host.open(BookmarkShortcuts.class, new Intent());
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int mostVisited = widgets.createWidget(ShortcutWidget.class, R.layout.widget);
		int contacts = widgets.createWidget(ShortcutWidget.class, R.layout.widget);
		Screen.click(configure(mostVisited), "Most Visited");
		// A long-press on a category row picks the whole category, which the widget labels
		// "Contacts" and opens in CategoryPicker, as checked below.
		Screen.longClick(configure(contacts), "Contact Shortcuts");

		View widget = widgets.getViewFor(mostVisited);
		assertEquals("Most Visited", ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString());
		widget.findViewById(R.id.widget).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookmarkPicker.class.getName(), opened.getComponent().getClassName());
		// A built-in list carries tag_id -1; the 0 default makes a missing extra fail the check.
		assertEquals(-1, opened.getIntExtra("tag_id", 0));

		widget = widgets.getViewFor(contacts);
		assertEquals("Contacts", ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString());
		widget.findViewById(R.id.widget).performClick();
		opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CategoryPicker.class.getName(), opened.getComponent().getClassName());
		assertEquals("Contacts", opened.getStringExtra("category_name"));
	}

	/**
	 * Opens the launcher the way the home screen does for a freshly placed widget.
	 */
	private static WidgetLauncher configure(int widgetId) {
		return Host.open(WidgetLauncher.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	@Test
	public void withoutAWidgetIdTheLauncherIsCancelled() {
		// Only create() runs, because an activity that finishes in onCreate goes no further.
		WidgetLauncher launcher = Robolectric.buildActivity(WidgetLauncher.class).create().get();
		assertTrue(launcher.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
	}
}
