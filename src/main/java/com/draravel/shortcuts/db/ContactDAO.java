/*
 * Stores the app's own tags and star flag for contacts in the local "contacts" table, linked to
 * the system contact by contact_id. Tags are packed into one string with StringUtils.pack on write
 * and unpacked on read. updateContactTags chooses between insert, update and delete, and removes a
 * row once its tag list is empty.
 */
package com.draravel.shortcuts.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.core.StringUtils;
import com.draravel.shortcuts.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactDAO
{
	private SQLiteOpenHelper helper;

	public ContactDAO(SQLiteOpenHelper helper)
	{
		this.helper = helper;
	}

	public void addContact(ContactInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("contact_id", info.contact_id);
		values.put("tags", StringUtils.pack(info.tags));
		values.put("starred", info.starred ? 1 : 0);
		// The new row's _id is not copied back into info, so info.id keeps whatever value it had.
		helper.getWritableDatabase().insert("contacts", "contact_id", values);
	}

	public void updateContactStarred(ContactInfo info)
	{
		// A contact without tags has its star change skipped here.
		if (info.tags.size() > 0)
		{
			ContentValues values = new ContentValues();
			values.put("starred", info.starred ? 1 : 0);
			helper.getWritableDatabase().update("contacts", values, "_id=\"" + info.id + "\"", null);
		}
	}

	public void updateContactTags(ContactInfo info)
	{
		// An id of -1 marks a contact with no local row yet, so it is inserted rather than
		// updated.
		if (info.id != -1)
		{
			if (info.tags.size() > 0)
			{
				ContentValues values = new ContentValues();
				values.put("tags", StringUtils.pack(info.tags));
				values.put("starred", info.starred ? 1 : 0);
				helper.getWritableDatabase().update("contacts", values, "_id=" + info.id, null);
			}
			else
			{
				// Removing the last tag deletes the row instead of storing an empty tag string.
				helper.getWritableDatabase().delete("contacts", "_id=" + info.id, null);
			}
		}
		else
		{
			addContact(info);
		}
	}

	public List<ContactInfo> getContacts()
	{
		List<ContactInfo> infoList = new ArrayList<ContactInfo>();
		Cursor cursor = helper.getWritableDatabase().query("contacts", null, null, null, null, null, null);

		try
		{
			if (cursor.getCount() == 0)
			{
				return infoList;
			}

			if (!cursor.moveToFirst())
			{
				return infoList;
			}

			do
			{
				ContactInfo info = createContactInfo(cursor);
				infoList.add(info);
			} while (cursor.moveToNext());
		}
		finally
		{
			cursor.close();
		}

		return infoList;
	}

	private ContactInfo createContactInfo(Cursor cursor)
	{
		ContactInfo info = new ContactInfo();
		info.id = cursor.getLong(cursor.getColumnIndex("_id"));
		info.contact_id = cursor.getInt(cursor.getColumnIndex("contact_id"));

		int starred = cursor.getInt(cursor.getColumnIndex("starred"));
		info.starred = (starred == 1);

		String tags = cursor.getString(cursor.getColumnIndex("tags"));
		// Null or empty tags leave ContactInfo's initial tag list in place.
		if (tags != null && tags.length() > 0)
		{
			info.tags = StringUtils.unpack(tags);
		}
		return info;
	}

	public void deleteContact(long id)
	{
		// The match is on contact_id, the system contact id, not on the local _id that the update
		// methods use.
		helper.getWritableDatabase().delete("contacts", "contact_id=" + id, null);
	}

	public List<ContactInfo> queryContactInfo(String tag)
	{
		List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

		// LIKE with the tag between % signs is only a coarse filter on the packed string. The
		// contains test below drops rows where the tag is only part of another tag, such as "Work"
		// inside "Co-workers".
		Cursor cursor = helper.getWritableDatabase().query("contacts", null, "tags like ?", new String[] { "%" + tag + "%" }, null, null, null);
		try
		{
			if (cursor.getCount() == 0)
			{
				return contactInfos;
			}

			if (!cursor.moveToFirst())
			{
				return contactInfos;
			}

			do
			{
				ContactInfo info = createContactInfo(cursor);
				if (info.tags.contains(tag))
				{
					contactInfos.add(info);
				}
			} while (cursor.moveToNext());
		}
		finally
		{
			cursor.close();
		}

		return contactInfos;
	}
}
