/*
 * Seeds the contact tag table with three default tags, Friends, Family and Co-workers, each using
 * the "tag_contact" icon. initalizeDatabase is the entry point and passes each tag to
 * ContactTagDAO.addTag on the same helper.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.Tag;

public class ContactInitDAO
{
	private static final String TAG_FRIENDS = "Friends";
	private static final String TAG_FAMILY = "Family";
	private static final String TAG_COWORKERS = "Co-workers";

	private SQLiteOpenHelper helper;

	public ContactInitDAO(SQLiteOpenHelper helper)
	{
		this.helper = helper;
	}

	public void initalizeDatabase()
	{
		createTags();
	}

	/**
	 * Each call adds all three tags; nothing here checks whether they already exist.
	 */
	private void createTags()
	{
		ContactTagDAO contactTagDAO = new ContactTagDAO(helper);

		Tag<ContactInfo> friendTag = new Tag<ContactInfo>();
		friendTag.name = TAG_FRIENDS;
		friendTag.icon = "tag_contact";
		contactTagDAO.addTag(friendTag);

		Tag<ContactInfo> familyTag = new Tag<ContactInfo>();
		familyTag.name = TAG_FAMILY;
		familyTag.icon = "tag_contact";
		contactTagDAO.addTag(familyTag);

		Tag<ContactInfo> workTag = new Tag<ContactInfo>();
		workTag.name = TAG_COWORKERS;
		workTag.icon = "tag_contact";
		contactTagDAO.addTag(workTag);
	}
}
