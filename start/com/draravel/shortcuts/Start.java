/*
 * Runs one scripted session. start sets up the phone and launches the named activity; for each
 * step it calls act, waits with settle, lets follow open started activities and close finished
 * ones, and prints the screen with show. The activity stack is kept by hand: launch pushes a
 * controller onto stack and its request code onto requests, and close pops both, so the two deques
 * stay the same length. Requests to other programs are only printed, and one made for a result
 * waits in outside until an answer step replies.
 */
package com.draravel.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: starts one activity of the app under Robolectric the way the phone would, lets
 * the user act on it step by step, prints the texts on the screen and in any open dialog after
 * each step, and saves the last screen as target/start.png. System properties (see README):
 * activity, action, extras, data, steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The activities on screen, the top one last, each with the request that started it. */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Request code for each stack entry, -1 for an activity not started for a result.
	 */
	private final Deque<Integer> requests = new ArrayDeque<>();
	/** The activity opened last; Robolectric keeps one list of started activities for all. */
	private Activity last;
	/** The widgets on the home screen. */
	private final Set<Integer> widgets = new TreeSet<>();
	/** A request that went to another program, which answer: replies to. */
	private ShadowActivity.IntentForResult outside;

	@Test
	public void start() throws Exception {
		// The phone has a mounted storage card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The browser, the address book and the file manager module, version 2.
		Phone.providers();
		Phone.install("com.draravel.fm", "File Manager", null, 2, null);
		// Path of the data file; an empty value loads nothing.
		String data = System.getProperty("data", "");
		if (!data.isEmpty()) {
			for (String line : Files.readAllLines(new File(data).toPath())) {
				load(line.trim());
			}
		}

		// Defaults to the Shortcuts activity, the MAIN action and no extras.
		Intent intent = intent(System.getProperty("activity", "Shortcuts"), System.getProperty("action", Intent.ACTION_MAIN),
				System.getProperty("extras", ""));
		// -1 because the first activity returns its result to no one.
		launch(intent, -1);
		show();
		// Steps are separated by ';' and blank ones skipped: "click:OK;;back" gives two steps.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				act(step.trim());
				Screen.settle();
				follow();
				show();
			}
		}
		screenshot();
	}

	/** An intent for an activity of the app; extras are name=value pairs, a number passed as an int. */
	private static Intent intent(String name, String action, String extras) {
		Intent intent = new Intent(action);
		// A name with no dot gets the app's package: "Shortcuts" becomes
		// "com.draravel.shortcuts.Shortcuts".
		intent.setClassName("com.draravel.shortcuts", name.contains(".") ? name : "com.draravel.shortcuts." + name);
		for (String pair : extras.split(",")) {
			if (pair.contains("=")) {
				String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
				// Digits with an optional minus become an int: "tag_id=-1" puts the int -1,
				// "category_name=Contacts" a string. Pairs without '=' are skipped, and a value
				// cannot hold a comma.
				if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		return intent;
	}

	/**
	 * One line of the data file: a row of another program's provider (its content URI, then
	 * column=value pairs), or a package to install (package:name, then label, activity, versionCode
	 * and sourceDir pairs). A line starting with # is a comment.
	 */
	private static void load(String line) {
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		String[] words = line.split("\\s+", 2);
		Map<String, String> pairs = new LinkedHashMap<>();
		// The lookahead splits only at spaces followed by a word and '=', so a value may hold
		// spaces: "label=File Manager activity=.Main" gives label "File Manager" and activity
		// ".Main".
		for (String pair : words.length > 1 ? words[1].split("\\s+(?=\\w+=)") : new String[0]) {
			pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		if (words[0].startsWith("content://")) {
			Phone.insert(words[0], pairs);
		} else if (words[0].startsWith("package:")) {
			// substring(8) drops the eight characters of "package:".
			String pkg = words[0].substring(8), dir = pairs.get("sourceDir");
			// The label defaults to the package name and versionCode to 1; a sourceDir is resolved
			// against the working directory.
			Phone.install(pkg, pairs.getOrDefault("label", pkg), pairs.get("activity"),
					Integer.parseInt(pairs.getOrDefault("versionCode", "1")), dir != null ? new File(dir).getAbsolutePath() : null);
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) {
		// A finishing top is closed, delivering its result, instead of being paused and stopped.
		if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			close();
		} else if (!stack.isEmpty()) {
			stack.peek().pause().stop();
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No such activity: " + intent.getComponent().getClassName());
		}
		// A widget id in the extras places widgets up to that id before the activity opens, and
		// keeps it for show to print.
		int widget = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (widget > 0) {
			Phone.widget(widget);
			widgets.add(widget);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.push(controller);
		// last must point at the new activity, since next reads the requests this activity makes.
		last = controller.get();
		requests.push(requestCode);
		controller.create();
		// An activity that finishes in onCreate goes no further on the phone.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		// Whatever onCreate or onResume started, or a finish in onCreate, is handled right away.
		Screen.settle();
		follow();
	}

	/** Opens what the top activity started, and returns finished activities' results. */
	private void follow() {
		if (stack.isEmpty()) {
			return;
		}
		Activity top = stack.peek().get();
		ShadowActivity.IntentForResult next = next();
		// Only explicit intents for the app's own package are launched here; everything else
		// counts as going to another program.
		if (next != null && next.intent.getComponent() != null
				&& "com.draravel.shortcuts".equals(next.intent.getComponent().getPackageName())) {
			launch(next.intent, next.requestCode);
			return;
		}
		if (next != null) {
			System.out.println("== another program is asked to open: " + next.intent.toUri(0));
			// A request code of 0 or more means a result was asked for; a plain start clears any
			// earlier pending request.
			outside = next.requestCode >= 0 ? next : null;
		}
		// The finished top is closed and the activity below resumed, then follow runs again for
		// whatever that one does on resume.
		if (top.isFinishing()) {
			close();
			if (!stack.isEmpty()) {
				stack.peek().restart().resume();
				Screen.settle();
				follow();
			}
		}
	}

	/** The next activity that was asked for, taken off both of Robolectric's lists of them. */
	private ShadowActivity.IntentForResult next() {
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shadowOf(last).getNextStartedActivityForResult();
	}

	/** Removes the finished top activity and hands its result to the one below. */
	private void close() {
		Activity top = stack.pop().get();
		// The request code is popped together with its activity, keeping the two deques paired.
		int requestCode = requests.pop();
		Intent result = shadowOf(top).getResultIntent();
		System.out.println("== " + top.getClass().getSimpleName() + " finished, result " + shadowOf(top).getResultCode()
				+ (result != null ? describe(result.getExtras()) : ""));
		// A result is delivered only when the finished activity was started for one and another
		// activity lies below.
		if (!stack.isEmpty() && requestCode >= 0) {
			shadowOf(stack.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), result);
		}
	}

	private void act(String step) {
		if (step.startsWith("widget:")) {
			// A tap on a widget of the home screen opens what it shows.
			Phone.widget(Integer.parseInt(step.substring(7))).findViewById(R.id.widget).performClick();
			ShadowActivity.IntentForResult next = next();
			if (next != null) {
				launch(next.intent, -1);
			}
			return;
		}
		if (step.startsWith("open:")) {
			// As a tap on a shortcut of the home screen: the activity opens with these extras.
			String[] parts = (step.substring(5) + " ").split(" ", 2);
			launch(intent(parts[0], Intent.ACTION_MAIN, parts[1].trim()), -1);
			return;
		}
		if (stack.isEmpty()) {
			throw new IllegalStateException("No screen is left for " + step);
		}
		Activity activity = stack.peek().get();
		// The verb is the text before the first colon: "click:Most Visited" gives click and "Most
		// Visited", while "back" gives back and an empty argument.
		String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
		if (verb.equals("click") && arg.startsWith("@")) {
			int slash = arg.indexOf('/');
			// "@button1/Contacts" taps id button1 inside the row showing Contacts; "@save" taps id
			// save anywhere on top.
			Screen.clickId(activity, slash > 0 ? arg.substring(1, slash) : arg.substring(1), slash > 0 ? arg.substring(slash + 1) : null);
		} else if (verb.equals("click")) {
			Screen.click(activity, arg);
		} else if (verb.equals("long")) {
			Screen.longClick(activity, arg);
		} else if (verb.equals("item")) {
			Screen.item(activity, Integer.parseInt(arg));
		} else if (verb.equals("menu")) {
			Screen.menu(activity, arg);
		} else if (verb.equals("type")) {
			Screen.type(activity, arg);
		} else if (verb.equals("back")) {
			Screen.back(activity);
		} else if (verb.equals("answer") && outside != null) {
			// Another program, such as the gallery, answers with this Uri.
			Intent result = new Intent().setData(Uri.parse(arg.startsWith("/") ? "file://" + arg : arg));
			// The reply goes to the top activity, matched against the stored request.
			shadowOf(activity).receiveResult(outside.intent, Activity.RESULT_OK, result);
			outside = null;
		} else {
			throw new IllegalArgumentException("Unknown step: " + step);
		}
	}

	private void show() {
		// The TreeSet prints widgets in order of id.
		for (int widget : widgets) {
			System.out.println("== widget " + widget + ": " + String.join(" | ", Screen.texts(Phone.widget(widget))));
		}
		if (stack.isEmpty()) {
			return;
		}
		Activity activity = stack.peek().get();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		for (Dialog dialog : Screen.shownDialogs()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("== toast: " + toast);
			// Reset after printing, so the same toast is not shown again after the next step.
			ShadowToast.reset();
		}
	}

	/** Texts on screen; a list prints each of its rows on a line, as [position] and the row's texts. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				// Typed fields and disabled views are marked, so a reader can tell them from plain
				// labels.
				System.out.println(indent + text + (view instanceof EditText ? " (typed)" : "")
						+ (view.isEnabled() ? "" : " (off)"));
			}
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				View row = Screen.rowView(list, i);
				List<String> texts = Screen.texts(row);
				for (ImageView image : Screen.all(row, ImageView.class)) {
					// Check and star marks follow each row's texts.
					texts.addAll(marks(image));
				}
				System.out.println(indent + "[" + i + "] " + String.join(" | ", texts));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/** The extras, with byte arrays as their length and intents as their URIs. */
	private static String describe(Bundle extras) {
		StringBuilder text = new StringBuilder();
		if (extras == null) {
			return "";
		}
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			// Byte arrays print only their length and intents their URI, keeping each extra on one
			// line.
			text.append("\n   ").append(key).append(": ").append(value instanceof byte[] ? ((byte[]) value).length + " bytes"
					: value instanceof Intent ? ((Intent) value).toUri(0) : value);
		}
		return text.toString();
	}

	/** The check and star images, in words. */
	private static List<String> marks(ImageView image) {
		List<String> marks = new ArrayList<>();
		Drawable drawable = image.getDrawable();
		int[] ids = { R.drawable.on, R.drawable.off, R.drawable.star_on, R.drawable.star_off };
		String[] words = { "(on)", "(off)", "(starred)", "(not starred)" };
		for (int i = 0; drawable != null && i < ids.length; i++) {
			// Drawables loaded from the same resource share one ConstantState, so an identity
			// check tells which of the four images is shown.
			if (drawable.getConstantState() == image.getResources().getDrawable(ids[i]).getConstantState()) {
				marks.add(words[i]);
			}
		}
		return marks;
	}

	/** Draws the screen and the dialogs shown over it. */
	private void screenshot() throws Exception {
		// With no activity left, nothing is drawn.
		View root = stack.isEmpty() ? null : stack.peek().get().getWindow().getDecorView();
		if (root == null) {
			return;
		}
		// At least 1×1, since a bitmap cannot have zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		for (Dialog dialog : Screen.shownDialogs()) {
			View decor = dialog.getWindow().getDecorView();
			canvas.save();
			// Each dialog is centred over the screen, as the phone shows it.
			canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
			decor.draw(canvas);
			canvas.restore();
		}
		// The path is resolved against the working directory.
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen saved to " + file);
	}
}
