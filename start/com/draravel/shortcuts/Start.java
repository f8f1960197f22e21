package com.draravel.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: starts one activity of the app under Robolectric the way the phone would,
 * prints the texts on the screen and in any open dialog, and saves the screen as target/start.png.
 * System properties: activity (default Shortcuts), action, extras (name=value,...; a number is
 * passed as an int).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The phone has a mounted storage card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		String name = System.getProperty("activity", "Shortcuts");
		Class<?> cls = Class.forName(name.contains(".") ? name : "com.draravel.shortcuts." + name);
		Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			if (pair.contains("=")) {
				String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
				if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value);
				}
			}
		}

		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
		Activity activity = controller.create().get();
		// An activity that finishes in onCreate goes no further on the phone.
		if (!activity.isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		settle();

		System.out.println("== " + cls.getSimpleName() + ": " + activity.getTitle());
		if (activity.isFinishing()) {
			System.out.println("finished, result " + shadowOf(activity).getResultCode() + " "
					+ shadowOf(activity).getResultIntent());
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (next != null) {
			System.out.println("== started: " + next);
		}
		screenshot(root);
	}

	/** Lets background threads finish and their messages reach the main looper. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	/** Draws the screen and the dialogs shown over it. */
	private static void screenshot(View root) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View decor = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
				decor.draw(canvas);
				canvas.restore();
			}
		}
		File file = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen saved to " + file);
	}
}
