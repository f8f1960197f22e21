/*
 * Round-trips the whole database through the Exchange screen. Rows are written to every table and
 * exported to XML, then the tables are emptied and the file is imported back; a dump of every
 * value with its type must match the one taken before. The file also checks the export dialog's
 * rules for file names, and that a truncated file imported directly leaves the database untouched.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.db.ContactDAO;
import com.draravel.shortcuts.db.FileDAO;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.db.MixtureTagDAO;
import com.draravel.shortcuts.db.ShortcutsDBHelper;
import com.draravel.shortcuts.exchange.XMLImport;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.FileInfo;
import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	/**
	 * The tables that dump reads and that the round trip empties, listed in dump's order.
	 */
	private static final String[] TABLES = { "apps", "appTags", "bookmarks", "bookmarkTags", "contacts", "contactTags",
			"file", "fileTags", "mixture", "mixtureTags" };

	/**
	 * Taken once per test instance; Host.db hands back the same helper for the whole test.
	 */
	private final ShortcutsDBHelper helper = Host.db();

	@Before
	public void mountStorage() {
		// Export and import need external storage mounted; the name test removes it again for its
		// last check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void exportThenImportIntoAnEmptiedDatabaseGivesBackEveryRow() throws Exception {
		fill();
		Map<String, List<List<String>>> before = dump();

		Exchange exchange = Host.open(Exchange.class, new Intent());
		Screen.click(exchange, "Export");
		Screen.click(exchange, "OK");
		// Export runs in the background and reports through a toast, so the test waits for that
		// text.
		Host.waitFor(() -> "Export finished.".equals(ShadowToast.getTextOfLatestToast()));

		for (String table : TABLES) {
			helper.getWritableDatabase().delete(table, null, null);
		}

		Screen.click(exchange, "Import");
		AlertDialog choose = (AlertDialog) Screen.dialog(exchange);
		// The export just made is the only file offered, and OK stays disabled until one is
		// picked.
		assertEquals(1, Screen.rows(exchange).size());
		assertFalse(choose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		Screen.item(exchange, 0);
		Screen.click(exchange, "OK");
		assertTrue(Screen.texts(Screen.top(exchange)).contains("The import replaces all tags and shortcuts with those of the backup. Continue?"));
		Screen.click(exchange, "OK");
		Host.waitFor(() -> "Import finished.".equals(ShadowToast.getTextOfLatestToast()));

		// The dump compares types too, so a blob restored as text, or a NULL restored as a value,
		// fails here.
		assertEquals(before, dump());
	}

	@Test
	public void exportNeedsANewNameAndMountedStorage() throws Exception {
		Exchange exchange = Host.open(Exchange.class, new Intent());
		Screen.click(exchange, "Export");
		AlertDialog dialog = (AlertDialog) Screen.dialog(exchange);
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		EditText name = (EditText) dialog.findViewById(R.id.name);
		// The suggested name is twelve digits plus .xml, and it is accepted straight away.
		assertTrue(name.getText().toString().matches("\\d{12}\\.xml"));
		assertTrue(ok.isEnabled());

		name.setText("");
		assertFalse(ok.isEnabled());
		// A name already present in the exchange folder must be refused, so such a file is made
		// there first.
		assertTrue(new File(Exchange.getExchangePath() + "old.xml").createNewFile());
		name.setText("old.xml");
		assertFalse(ok.isEnabled());
		name.setText("new.xml");
		assertTrue(ok.isEnabled());
		// The name is edited after the storage change so that the button's state is checked again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		name.setText("other.xml");
		assertFalse(ok.isEnabled());
	}

	@Test
	public void aBrokenBackupChangesNothing() throws Exception {
		fill();
		Map<String, List<List<String>>> before = dump();
		File broken = new File(Exchange.getExchangePath() + "broken.xml");
		try (FileWriter out = new FileWriter(broken)) {
			// The file stops inside a row tag, after the appTags element has already emptied that
			// table, so the parser throws only once a delete has run.
			out.write("<database><table name=\"appTags\"></table><table name=\"apps\"><row name=\"Mail\"");
		}
		try {
			new XMLImport(helper).importFile(broken);
			fail();
		} catch (Exception expected) {
		}
		// The rollback must restore appTags, which the import had already emptied.
		assertEquals(before, dump());
	}

	/** A row of every table, with image blobs on an app and a tag. */
	private void fill() {
		// Each pixel on the diagonal gets its own opaque colour, so the icon bytes differ from a
		// blank image and a wrong decode shows.
		Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 24; x++) {
			image.setPixel(x, x, 0xff000000 | x * 0x0a0b0c);
		}
		Tag<AppInfo> work = new Tag<AppInfo>();
		work.name = "Work";
		work.icon = image;
		// The bitmap icon makes this tag one of the two rows with an image blob; the mixture tag
		// below uses a drawable name instead.
		new AppTagDAO(helper).addTag(work);
		Tag<MixtureInfo> daily = new Tag<MixtureInfo>();
		daily.name = "Daily";
		daily.icon = "tag_games";
		new MixtureTagDAO(helper).addTag(daily);

		AppInfo app = new AppInfo();
		app.identifier = "com.example.mail:com.example.mail.Inbox";
		app.name = "Mail";
		app.versionCode = 3;
		app.icon = new BitmapDrawable(image);
		app.tags.add("Work");
		new AppDAO(helper).addAppInfo(app);
		// The tags are written with a separate update after the app row is added.
		new AppDAO(helper).updateAppTags(app);

		BookmarkInfo bookmark = new BookmarkInfo();
		bookmark.url = "http://example.com/";
		bookmark.name = "Example";
		bookmark.tags.add("News");
		new BookmarkDAO(helper).addBookmark(bookmark);

		ContactInfo contact = new ContactInfo();
		contact.contact_id = 7;
		contact.tags.add("Family");
		contact.starred = true;
		// contact_id 7 and starred true put values other than the defaults into the contacts row.
		new ContactDAO(helper).addContact(contact);

		FileInfo file = new FileInfo();
		file.path = "/sdcard/notes.txt";
		new FileDAO(helper).addFileInfo(file);

		MixtureInfo mixture = new MixtureInfo();
		mixture.ref_info = "http://example.com/";
		// A numeric column that the import restores from text; the typed dump shows whether it
		// comes back as a number.
		mixture.type = 2;
		mixture.tags.add("Daily");
		new MixtureDAO(helper).addMixtureInfo(mixture);
	}

	/** Each table's rows, every value with its SQLite type, so a blob coming back as text differs. */
	private Map<String, List<List<String>>> dump() {
		Map<String, List<List<String>>> tables = new LinkedHashMap<String, List<List<String>>>();
		for (String table : TABLES) {
			List<List<String>> rows = new ArrayList<List<String>>();
			// Ordered by _id so that both dumps list the rows in the same order.
			Cursor cursor = helper.getReadableDatabase().query(table, null, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					int type = cursor.getType(i);
					row.add(cursor.getColumnName(i) + ":" + type + ":"
							+ (type == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(cursor.getBlob(i)) : cursor.getString(i)));
				}
				rows.add(row);
			}
			cursor.close();
			tables.put(table, rows);
		}
		return tables;
	}
}
