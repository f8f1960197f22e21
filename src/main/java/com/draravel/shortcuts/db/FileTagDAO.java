/*
 * Keeps file tags in the "fileTags" table through TagDAO and carries deletes and renames over to
 * the tagged files. Each child file has its tag list edited and saved with FileDAO.updateFileTags,
 * which matches rows by path.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.FileInfo;
import com.draravel.shortcuts.model.Tag;

public class FileTagDAO extends TagDAO<FileInfo>
{

	public FileTagDAO(SQLiteOpenHelper helper)
	{
		super("fileTags", helper);
	}

	@Override
	public void deleteTag(Tag<FileInfo> tag)
	{
		super.deleteTag(tag);

		// remove reference
		FileDAO fileDAO = new FileDAO(helper);
		for (FileInfo file : tag.getChildren())
		{
			file.tags.remove(tag.name);
			fileDAO.updateFileTags(file);
		}
	}

	@Override
	public void updateTag(Tag<FileInfo> tag, String oldName)
	{
		super.updateTag(tag, oldName);

		// update information
		if (!tag.name.equals(oldName))
		{
			FileDAO fileDAO = new FileDAO(helper);
			for (FileInfo file : tag.getChildren())
			{
				file.tags.remove(oldName);
				file.tags.add(tag.name);
				fileDAO.updateFileTags(file);
			}
		}
	}
}
