/*
 * Tag store for the mixtureTags table that keeps mixture rows in step with tag changes. After the
 * base class deletes or renames the tag row, each child mixture has the tag removed or replaced,
 * and its tags are rewritten through MixtureDAO.
 */
package com.draravel.shortcuts.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.draravel.shortcuts.model.MixtureInfo;
import com.draravel.shortcuts.model.Tag;

public class MixtureTagDAO extends TagDAO<MixtureInfo> {

	public MixtureTagDAO(SQLiteOpenHelper helper) {
		super("mixtureTags", helper);
	}

	@Override
	public void deleteTag(Tag<MixtureInfo> tag) {
		super.deleteTag(tag);

		MixtureDAO mixtureDAO = new MixtureDAO(helper);
		for (MixtureInfo mixtureInfo : tag.getChildren()) {
			mixtureInfo.tags.remove(tag.name);
			// A mixture left with no tags is deleted from the mixture table by
			// updateMixtureInfoTags rather than kept with an empty list.
			mixtureDAO.updateMixtureInfoTags(mixtureInfo);
		}
	}

	@Override
	public void updateTag(Tag<MixtureInfo> tag, String oldName) {
		super.updateTag(tag, oldName);
		if (!tag.name.equals(oldName)) {
			MixtureDAO mixtureDAO = new MixtureDAO(helper);
			for (MixtureInfo mixtureInfo : tag.getChildren()) {
				mixtureInfo.tags.remove(oldName);
				mixtureInfo.tags.add(tag.name);
				mixtureDAO.updateMixtureInfoTags(mixtureInfo);
			}
		}
	}

}
