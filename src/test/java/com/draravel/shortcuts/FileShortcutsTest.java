package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileShortcutsTest {

	static final String FM = "content://com.draravel.fm/bookmarks";

	/**
	 * Real entries in the temporary directory, so the screen's existence check passes for them.
	 */
	private final File folder = new File(System.getProperty("java.io.tmpdir"), "music");
	private final File notes = new File(System.getProperty("java.io.tmpdir"), "notes.txt");

	@Before
	public void bookmarkAFolderAFileAndAFileThatIsGone() throws Exception {
		Phone.providers();
		folder.mkdirs();
		notes.createNewFile();
		Host.insert(FM, "path", notes.getPath());
		Host.insert(FM, "path", folder.getPath());
		// This path is never created, so it is left out of every list.
		Host.insert(FM, "path", "/sdcard/gone.txt");
	}

	@Test
	public void withoutTheFileManagerOrWithItsFirstVersionItIsAskedFor() {
		FileShortcuts screen = Host.open(FileShortcuts.class, new Intent());
		assertTrue(Screen.texts(Screen.top(screen)).containsAll(
				Arrays.asList("File manager required", "The file manager module is not installed.")));
		Screen.click(screen, "Cancel");
		assertTrue(screen.isFinishing());

		// The file manager is installed at version 1 with no activity, and the screen still
		// rejects it as too old.
		Phone.install("com.draravel.fm", "File Manager", null, 1, null);
		screen = Host.open(FileShortcuts.class, new Intent());
		assertTrue(Screen.texts(Screen.top(screen)).contains("The file manager module is too old. Please update it."));
	}

	@Test
	public void theBookmarksThatExistAreListedAndOpenThroughTheFileManager() throws Exception {
		Phone.install("com.draravel.fm", "File Manager", null, 2, null);
		FileShortcuts screen = Host.open(FileShortcuts.class, new Intent());
		Screen.click(screen, "Other Shortcuts");
		// Two entries, not three, because gone.txt is missing from disk; each row shows the name
		// and then the full path.
		assertEquals(Arrays.asList("Other Shortcuts | 2 file/folders", "music | " + folder.getPath(),
				"notes.txt | " + notes.getPath()), Screen.rows(screen));

		Screen.click(screen, "notes.txt");
		Screen.click(screen, "Go");
		assertEquals(Uri.parse("file://com.draravel.fm/view?path=" + notes.getPath()),
				shadowOf(screen).getNextStartedActivity().getData());

		// Signs that mean something in an address reach the file manager as part of the path.
		File odd = new File(folder, "50% #1 & more?.txt");
		odd.createNewFile();
		Host.insert(FM, "path", odd.getPath());
		screen = Host.open(FileShortcuts.class, new Intent());
		Screen.click(screen, "Other Shortcuts");
		Screen.click(screen, odd.getName());
		Screen.click(screen, "Go");
		// getQueryParameter decodes the value, so getting the full path back shows that the
		// percent sign, hash, ampersand and question mark were encoded.
		assertEquals(odd.getPath(), shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("path"));

		notes.delete();
		// The row is still listed from the earlier load; the existence check happens on Go and
		// shows a toast.
		Screen.click(screen, "notes.txt");
		Screen.click(screen, "Go");
		assertEquals("The file notes.txt does not exist.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePickerLeavesOutWhatIsGoneOrNoLongerBookmarked() {
		Phone.install("com.draravel.fm", "File Manager", null, 2, null);
		FileShortcuts screen = Host.open(FileShortcuts.class, new Intent());
		Screen.menu(screen, "Add tag");
		Screen.type(screen, "Work");
		Screen.click(screen, "Create");
		Screen.longClick(screen, "Work");
		Screen.click(screen, "Multi-selection");
		Screen.click(screen, "music");
		Screen.click(screen, "notes.txt");
		Screen.click(screen, "OK");

		// The picker is opened for tag id 1, the Work tag created above.
		Intent work = new Intent().putExtra("tag_id", 1);
		FilePicker picker = Host.open(FilePicker.class, work);
		assertEquals(Arrays.asList("music | " + folder.getPath(), "notes.txt | " + notes.getPath()), Screen.rows(picker));
		Screen.click(picker, "notes.txt");
		assertEquals(Uri.parse("file://com.draravel.fm/view?path=" + notes.getPath()),
				shadowOf(picker).getNextStartedActivity().getData());

		RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(FM), "path=?",
				new String[] { folder.getPath() });
		notes.delete();
		// One entry is no longer bookmarked and the other no longer exists on disk, so the picker
		// shows nothing.
		assertEquals(Arrays.asList(), Screen.rows(Host.open(FilePicker.class, work)));
	}
}
