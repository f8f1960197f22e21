/*
 * Tests of choosing the icon for a new freestyle tag. Setup opens the freestyle screen, opens Add
 * tag and types Daily. Each test then picks an icon, taps Create and reads the saved tag back by
 * name. Pickers are started for a result; the test captures that request, follows to the started
 * picker, and uses answer to return the picker's result to the screen that asked. Native graphics
 * mode gives real bitmaps, so sizes and pixels can be checked.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.draravel.shortcuts.core.RDrawableUtils;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The icon of a new tag: a built-in icon, an image from the gallery, or one of an icon pack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagIconTest {

	/**
	 * Freestyle screen with the Add tag dialog open and the name Daily typed.
	 */
	private MixtureShortcuts screen;

	@Before
	public void startANewTag() {
		screen = Host.open(MixtureShortcuts.class, new Intent());
		Screen.menu(screen, "Add tag");
		Screen.type(screen, "Daily");
	}

	@Test
	public void aBuiltInIcon() {
		Screen.click(screen, "Icons");
		// The request is peeked rather than taken, so it is still there for Host.follow.
		ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
		DefaultGallery gallery = Host.follow(screen, DefaultGallery.class);
		// The built-in gallery lists 55 icons. The icon's position is looked up by name rather
		// than written in.
		assertEquals(55, Screen.rows(gallery).size());
		Screen.item(gallery, RDrawableUtils.getIconNames().indexOf("tag_games"));
		answer(screen, request, gallery);
		Screen.click(screen, "Create");
		// A built-in icon is saved as its name.
		assertEquals("tag_games", created().icon);
	}

	@Test
	public void aGalleryImageIsScaledToAnIcon() throws Exception {
		File photo = new File(System.getProperty("java.io.tmpdir"), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 120 by 80 yellow image must come back scaled to 48 by 48, with its centre pixel
			// still yellow.
			Bitmap yellow = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
			yellow.eraseColor(Color.YELLOW);
			yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(photo);
		Screen.click(screen, "Create");
		Bitmap icon = (Bitmap) created().icon;
		assertEquals(Arrays.asList(48, 48), Arrays.asList(icon.getWidth(), icon.getHeight()));
		assertEquals(Color.YELLOW, icon.getPixel(24, 24));
	}

	@Test
	public void aPickedFileThatIsNoImage() throws Exception {
		File notes = new File(System.getProperty("java.io.tmpdir"), "notes.txt");
		Files.write(notes.toPath(), "no image".getBytes());
		pick(notes);
		// A file that is not an image shows a toast, and the tag falls back to tag_organizer.
		assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
		Screen.click(screen, "Create");
		assertEquals("tag_organizer", created().icon);
	}

	@Test
	public void anAnswerToAScreenRebuiltWhileThePickerWasOpen() {
		Screen.click(screen, "Icons");
		// A newly built screen never opened the Add tag dialog. It gets a result with request code
		// 2 and an icon name, and the test expects no dialog to show.
		MixtureShortcuts rebuilt = Robolectric.buildActivity(MixtureShortcuts.class).create().start().get();
		shadowOf(rebuilt).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("icon_name", "tag_games"));
		assertEquals(null, Screen.dialog(rebuilt));
	}

	/** Taps Gallery and answers its request with the file, as the phone's gallery does. */
	private void pick(File file) {
		Screen.click(screen, "Gallery");
		// Here the request is taken off the queue, since the result is delivered directly and
		// nothing is followed.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void anImageOfAnIconPack() throws Exception {
		// A package counts as an icon pack when it holds an image of 64 px or more.
		Phone.install("com.example.suns", "Suns", null, 1, zip("suns.zip", 72, 16));
		Phone.install("com.example.dots", "Dots", null, 1, zip("dots.zip", 16));

		Screen.click(screen, "Icon Pack");
		ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
		IconPackSelector selector = Host.follow(screen, IconPackSelector.class);
		// Waits until the selector shows no dialog, by which time its list is built.
		Host.waitFor(() -> Screen.dialog(selector) == null);
		assertEquals(Arrays.asList("Suns"), Screen.rows(selector));

		Screen.click(selector, "Suns");
		ShadowActivity.IntentForResult load = shadowOf(selector).peekNextStartedActivityForResult();
		IconPackGallery gallery = Host.follow(selector, IconPackGallery.class);
		// Of the pack's two images, the gallery shows one row.
		Host.waitFor(() -> Screen.rows(gallery).size() == 1);
		Screen.item(gallery, 0);
		// Results travel back in order: the gallery answers the selector, then the selector
		// answers the screen.
		answer(selector, load, gallery);
		answer(screen, request, selector);
		Screen.click(screen, "Create");
		Bitmap icon = (Bitmap) created().icon;
		assertEquals(Arrays.asList(48, 48), Arrays.asList(icon.getWidth(), icon.getHeight()));
	}

	/** The picker's result goes back to the screen that asked for it. */
	private static void answer(Activity asker, ShadowActivity.IntentForResult request, Activity picker) {
		// The picker must already be finishing. Its result code and intent are then delivered to
		// the asker for the captured request.
		assertTrue(picker.isFinishing());
		shadowOf(asker).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private Tag<MixtureInfo> created() {
		// Reads the saved tag back by its name, Daily.
		return new MixtureTagDAO(Host.db()).getTags().get("Daily");
	}

	/**
	 * Writes a zip to the temp directory holding one blank square PNG per size, at
	 * res/drawable/icon<size>.png. It returns the path for Phone.install.
	 */
	private static String zip(String name, int... sizes) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int size : sizes) {
				zip.putNextEntry(new ZipEntry("res/drawable/icon" + size + ".png"));
				Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
			}
		}
		return file.getPath();
	}
}
