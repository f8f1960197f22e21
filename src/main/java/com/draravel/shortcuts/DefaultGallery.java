/*
 * Shows the named drawable icons in a grid and returns the tapped icon's name to the caller as the
 * "icon_name" extra with RESULT_OK.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.draravel.shortcuts.core.IconGridAdapter;
import com.draravel.shortcuts.core.RDrawableUtils;

public class DefaultGallery extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		GridView grid = (GridView) findViewById(R.id.iconGrid);

		grid.setAdapter(new IconGridAdapter(this, RDrawableUtils.getIconNames()));

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is taken by grid position from getIconNames, the list the adapter was
				// built from.
				String iconName = RDrawableUtils.getIconNames().get(position);
				// The launching intent is reused as the result, so the caller's own extras come
				// back with it.
				getIntent().putExtra("icon_name", iconName); //$NON-NLS-1$

				setResult(Activity.RESULT_OK, getIntent());

				finish();
			}

		});

	}

}
