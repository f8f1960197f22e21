/*
 * Stores app tags in the appTags table through the generic TagDAO, and keeps each app's own tags
 * column in step when a tag is deleted or renamed.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.AppInfo;
import com.draravel.shortcuts.model.Tag;

public class AppTagDAO extends TagDAO<AppInfo> {

	public AppTagDAO(SQLiteOpenHelper helper) {
		super("appTags", helper);
	}
	
	/**
	 * After the base deletion, each app in tag.getChildren() loses the tag name and has its tags
	 * column rewritten. Apps outside that children list keep the name in their stored tags.
	 */
	@Override
	public void deleteTag(Tag<AppInfo> tag) {
		super.deleteTag(tag);
		
		AppDAO appDao = new AppDAO(helper);
		for(AppInfo app : tag.getChildren()) {
			app.tags.remove(tag.name);
			appDao.updateAppTags(app);
		}
	}
	
	@Override
	public void updateTag(Tag<AppInfo> tag, String oldTagName) {
		super.updateTag(tag, oldTagName);
		
		// If the name is unchanged, only the base update runs. On a rename, each child swaps
		// oldTagName for the new name; for example, an app tagged Tools is rewritten as tagged
		// Utilities.
		if(!tag.name.equals(oldTagName)) {	//rename, rename the shortcuts tags
			
			AppDAO appDao = new AppDAO(helper);
			for(AppInfo appInfo : tag.getChildren()) {
				appInfo.tags.remove(oldTagName);
				appInfo.tags.add(tag.name);
				appDao.updateAppTags(appInfo);
			}
		}
	}

}
