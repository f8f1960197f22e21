/*
 * Keeps contact tags in the "contactTags" table through TagDAO and carries deletes and renames
 * over to the tagged contacts. Each child contact of the tag has its tag list edited and passed to
 * ContactDAO.updateContactTags, which deletes a contact's row once its last tag is gone.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.ContactInfo;
import com.draravel.shortcuts.model.Tag;

public class ContactTagDAO extends TagDAO<ContactInfo>
{

	public ContactTagDAO(SQLiteOpenHelper helper)
	{
		super("contactTags", helper);
	}

	@Override
	public void deleteTag(Tag<ContactInfo> tag)
	{
		super.deleteTag(tag);

		// remove reference
		ContactDAO contactDAO = new ContactDAO(helper);
		for (ContactInfo contact : tag.getChildren())
		{
			contact.tags.remove(tag.name);
			contactDAO.updateContactTags(contact);
		}
	}

	@Override
	public void updateTag(Tag<ContactInfo> tag, String oldName)
	{
		super.updateTag(tag, oldName);

		// update information
		if (!tag.name.equals(oldName))
		{
			ContactDAO contactDAO = new ContactDAO(helper);
			for (ContactInfo contact : tag.getChildren())
			{
				contact.tags.remove(oldName);
				contact.tags.add(tag.name);
				contactDAO.updateContactTags(contact);
			}
		}
	}
}
