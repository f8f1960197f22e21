/*
 * Writes a version 1 database file by hand, with the six original tables and one app, tag and
 * bookmark row, then opens it through the app's helper so that the upgrade runs. The test checks
 * that the old rows read back unchanged and that the new columns have defaults. It also checks
 * that the starred column and the later tables work at version 5.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draravel.shortcuts.db.AppDAO;
import com.draravel.shortcuts.db.AppTagDAO;
import com.draravel.shortcuts.db.BookmarkDAO;
import com.draravel.shortcuts.db.FileDAO;
import com.draravel.shortcuts.db.MixtureDAO;
import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.BookmarkInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	@Test
	public void versionOneKeepsItsRowsAndGainsTheLaterTablesAndColumns() {
		Context context = RuntimeEnvironment.getApplication();
		// The file has the name the helper opens, so Host.db finds this hand-made file instead of
		// creating a new one.
		File file = context.getDatabasePath("draravel.shortcuts.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY,identifier TEXT,name TEXT,versionCode INTEGER,icon BLOB,tags TEXT)");
		old.execSQL("CREATE TABLE appTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT)");
		old.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY,url TEXT,tags TEXT)");
		old.execSQL("CREATE TABLE bookmarkTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT)");
		old.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY,contact_id INTEGER,tags TEXT)");
		old.execSQL("CREATE TABLE contactTags (_id INTEGER PRIMARY KEY,name TEXT,icon TEXT)");
		old.execSQL("INSERT INTO apps (identifier,name,versionCode,tags) VALUES ('com.example.mail:com.example.mail.Inbox','Mail',3,'Work')");
		old.execSQL("INSERT INTO appTags (name,icon) VALUES ('Work','tag_tools')");
		old.execSQL("INSERT INTO bookmarks (url,tags) VALUES ('http://example.com/','News')");
		// Version 1 tells the helper which upgrade steps to run when it opens the file.
		old.setVersion(1);
		old.close();

		// Opening the database through the helper runs its upgrade from version 1 to its current
		// version.
		AppDAO apps = new AppDAO(Host.db());
		AppInfo mail = apps.getAppInfo("com.example.mail:com.example.mail.Inbox");
		assertEquals(Arrays.asList("Mail", "Work"), Arrays.asList(mail.name, mail.tags.get(0)));
		// starred did not exist in version 1, so it reads false for the old row.
		assertFalse(mail.starred);
		assertEquals("tag_tools", new AppTagDAO(Host.db()).getTags().get("Work").icon);
		BookmarkInfo bookmark = new BookmarkDAO(Host.db()).getBookmarks().get(0);
		assertEquals(Arrays.asList("http://example.com/", "News"), Arrays.asList(bookmark.url, bookmark.tags.get(0)));
		// The name column is new too, so the old bookmark has none.
		assertNull(bookmark.name);

		// The columns and tables of versions 2 to 5 are there.
		mail.starred = true;
		// Writing starred proves the column was really added, not just read back as a default.
		apps.updateAppStarred(mail);
		assertTrue(apps.getAppInfo(mail.identifier).starred);
		assertEquals(0, new MixtureDAO(Host.db()).getMixtureInfos().size());
		assertEquals(0, new FileDAO(Host.db()).queryFileInfo().size());
		assertEquals(5, Host.db().getReadableDatabase().getVersion());
	}
}
