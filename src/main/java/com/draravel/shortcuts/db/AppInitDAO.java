/*
 * Seeds the database with six default app tags and gives one of them to each app in a fixed list
 * of identifiers. initalizeDatabase runs createTags through AppTagDAO first, then updateAppTags
 * through AppDAO. Only apps already stored in the apps table receive a tag, so the tagging pass
 * changes rows only once those app rows exist.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.Tag;

public class AppInitDAO {

	private SQLiteOpenHelper helper;
	
	public AppInitDAO(SQLiteOpenHelper helper) {
		this.helper = helper;
	}
	
	/**
	 * Tags are created first, and then the stored apps are tagged.
	 */
	public void initalizeDatabase() {
		createTags();
		
		updateAppTags();
	}

	/**
	 * Each identifier is a package name and an activity class joined by a colon, the same key
	 * AppDAO looks rows up by. Several apps can share one tag. The Games tag is created but given
	 * to no app here.
	 */
	private void updateAppTags() {
		
		AppDAO appDao = new AppDAO(helper);
		
		updateAppTag(appDao, "com.android.browser:com.android.browser.BrowserActivity", TAG_INTERNET);
		
		updateAppTag(appDao, "com.android.calculator2:com.android.calculator2.Calculator", TAG_TOOLS);
		updateAppTag(appDao, "com.htc.calendar:com.htc.calendar.LaunchActivity", TAG_ANDROID);
		updateAppTag(appDao, "com.android.camera:com.android.camera.CamcorderEntry", TAG_MULTIMEDIA);
		updateAppTag(appDao, "com.android.camera:com.android.camera.CameraEntry", TAG_MULTIMEDIA);
		updateAppTag(appDao, "com.android.alarmclock:com.android.alarmclock.AlarmClock", TAG_ANDROID);
		updateAppTag(appDao, "com.htc.android.worldclock:com.htc.android.worldclock.WorldClockTabControl", TAG_ANDROID);
		updateAppTag(appDao, "com.google.android.gm:com.google.android.gm.ConversationListActivityGmail", TAG_COMMUNICATION);
		updateAppTag(appDao, "com.google.android.apps.maps:com.google.android.maps.MapsActivity", TAG_TOOLS);
		updateAppTag(appDao, "com.google.android.apps.translate:com.google.android.apps.translate.HomeActivity", TAG_TOOLS);
		updateAppTag(appDao, "com.google.android.talk:com.google.android.talk.SigningInActivity", TAG_COMMUNICATION);
		
		updateAppTag(appDao, "com.android.mms:com.android.mms.ui.ConversationList", TAG_COMMUNICATION);
		updateAppTag(appDao, "com.htc.music:com.htc.music.HtcMusic", TAG_MULTIMEDIA);
		updateAppTag(appDao, "com.android.htccontacts:com.android.htccontacts.HtcContactActivity", TAG_ANDROID);
		updateAppTag(appDao, "com.android.settings:com.android.settings.Settings", TAG_ANDROID);

		updateAppTag(appDao, "com.rhythm.hexise.task:com.rhythm.hexise.task.TaskManager", TAG_TOOLS);
		updateAppTag(appDao, "com.rhythm.hexise.uninst:com.rhythm.hexise.uninst.Uninstaller", TAG_TOOLS);
		updateAppTag(appDao, "com.htc.soundrecorder:com.htc.soundrecorder.SoundRecorder", TAG_MULTIMEDIA);
		updateAppTag(appDao, "com.google.android.voicesearch:com.google.android.voicesearch.RecognitionActivity", TAG_ANDROID);
		
		updateAppTag(appDao, "com.android.contacts:com.android.contacts.DialtactsContactsEntryActivity", TAG_ANDROID);
		updateAppTag(appDao, "com.android.music:com.android.music.MusicBrowserActivity", TAG_MULTIMEDIA);
	}

	/**
	 * Identifiers with no stored row are skipped silently. For a stored app, the tag is added to
	 * its current tags and only the tags column is rewritten, so name, icon and starred stay as
	 * they were.
	 */
	private void updateAppTag(AppDAO appDao, String identifier, String tag) {
		AppInfo app = appDao.getAppInfo(identifier);
		if(app != null) {
			app.tags.add(tag);
			appDao.updateAppTags(app);
		}
	}

	/**
	 * These names are shared by createTags and updateAppTags. Apps store the names themselves, so
	 * editing a constant here does not rename tags that are already saved.
	 */
	private static final String TAG_ANDROID = "Android";
	private static final String TAG_TOOLS = "Tools";
	private static final String TAG_MULTIMEDIA = "Multimedia";
	private static final String TAG_GAMES = "Games";
	private static final String TAG_INTERNET = "Internet";
	private static final String TAG_COMMUNICATION = "Communication";
	
	/**
	 * Builds a new Tag object for each addTag call rather than reusing one instance. The icon
	 * strings are passed through unchanged.
	 */
	private void createTags() {
		AppTagDAO tagDao = new AppTagDAO(helper);
		
		Tag<AppInfo> tag = new Tag<AppInfo>();
		tag.name = TAG_ANDROID;
		tag.icon = "tag_android";
		tagDao.addTag(tag);
		
		tag = new Tag<AppInfo>();
		tag.name = TAG_TOOLS;
		tag.icon = "tag_tools";
		tagDao.addTag(tag);
		
		tag = new Tag<AppInfo>();
		tag.name = TAG_MULTIMEDIA;
		tag.icon = "tag_recording";
		tagDao.addTag(tag);
		
		tag = new Tag<AppInfo>();
		tag.name = TAG_GAMES;
		tag.icon = "tag_games";
		tagDao.addTag(tag);
		
		tag = new Tag<AppInfo>();
		tag.name = TAG_INTERNET;
		tag.icon = "tag_internet";
		tagDao.addTag(tag);
		
		tag = new Tag<AppInfo>();
		tag.name = TAG_COMMUNICATION;
		tag.icon = "tag_email";
		tagDao.addTag(tag);
	}
	
}
