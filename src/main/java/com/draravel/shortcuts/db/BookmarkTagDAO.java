/*
 * Keeps bookmark tags in the "bookmarkTags" table through TagDAO. After the base class deletes or
 * renames a tag, each bookmark among the tag's children has its tags edited and saved back through
 * BookmarkDAO.updateBookmarkTags.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.BookmarkInfo;
import com.draravel.shortcuts.model.Tag;

public class BookmarkTagDAO extends TagDAO<BookmarkInfo>
{

	public BookmarkTagDAO(SQLiteOpenHelper helper)
	{
		super("bookmarkTags", helper);
	}

	@Override
	public void deleteTag(Tag<BookmarkInfo> tag)
	{
		super.deleteTag(tag);

		// remove reference
		BookmarkDAO bookmarkDAO = new BookmarkDAO(helper);
		for (BookmarkInfo bookmark : tag.getChildren())
		{
			bookmark.tags.remove(tag.name);
			bookmarkDAO.updateBookmarkTags(bookmark);
		}
	}

	@Override
	public void updateTag(Tag<BookmarkInfo> tag, String oldName)
	{
		super.updateTag(tag, oldName);

		// update information
		if (!tag.name.equals(oldName))
		{
			BookmarkDAO bookmarkDAO = new BookmarkDAO(helper);
			for (BookmarkInfo bookmark : tag.getChildren())
			{
				bookmark.tags.remove(oldName);
				bookmark.tags.add(tag.name);
				bookmarkDAO.updateBookmarkTags(bookmark);
			}
		}
	}

}
