/*
 * Answers a home-screen request to create a shortcut by returning the shortcut intent as this
 * activity's result. onPreCreate cancels and finishes the activity for any other intent action,
 * and returns whether it did so. The two create methods build shortcut values through
 * ShortcutsUtils, set the result to RESULT_OK and finish.
 */
package com.draravel.shortcuts;

import android.content.Intent;

import com.draravel.shortcuts.core.ShortcutsUtils;
import com.draravel.shortcuts.model.TagWrapper;

import java.util.Map;

public class ShortcutsLauncher extends Launcher {

	@Override
	protected boolean onPreCreate() {
		boolean finish = false ;
		Intent intent = getIntent();
		String action = intent.getAction();
		// A null action also fails this check, because equals is called on the constant.
		if (!Intent.ACTION_CREATE_SHORTCUT.equals(action)){
			setResult(RESULT_CANCELED);
			finish();
			finish = true ;
		}
		return finish ;
	}
	
	@Override
	protected void createShortcut(TagWrapper tag) {
		Map<String, Object> values = ShortcutsUtils.generateShortcutValues(this, tag.desc, tag.id,
				false);
		// These puts run after generation, so they replace any label or icon entries the helper
		// may have set.
		values.put("label", tag.name);
		values.put("icon", tag.icon);
		setResult(RESULT_OK, ShortcutsUtils.generatePendingIntentFromValues(this, values));
		finish();
	}

	@Override
	protected void createCategoryShortcut(Category category) {
		// A category shortcut uses the category name with id 0 and gets no label or icon entries.
		Map<String, Object> values = ShortcutsUtils.generateShortcutValues(this, category.name, 0, false) ;
		setResult(RESULT_OK, ShortcutsUtils.generatePendingIntentFromValues(this, values));
		finish();
	}
	
	

}
