/*
 * Abstract picker screen that sets up a title, a close button and a star filter toggle around
 * content supplied by subclasses. onCreate calls onCreateItem first, then initializeAdapter with
 * the default star state, and shows the returned string as the title. The star button later calls
 * initializeAdapter again with the toggled state. Whether each button is visible comes from the
 * default shared preferences.
 */
package com.draravel.shortcuts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ItemPicker extends Picker {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onCreateItem();
		
		String tag = initializeAdapter(getDefaultShowStar());

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(tag);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showClose = sp.getBoolean("showClose", false);

		ImageView closeView = (ImageView) findViewById(R.id.closeView);
		if (showClose) {
			closeView.setVisibility(View.VISIBLE);
		} else {
			closeView.setVisibility(View.GONE);
		}
		closeView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// Without a "tag_id" extra the id is -10, which isSpecial treats as special, so the star
		// button is hidden.
		final int tag_id = getTagId();
		boolean showStar = sp.getBoolean("showStar", true);
		final ImageView starView = (ImageView) findViewById(R.id.starView);
		if (showStar) {
			starView.setVisibility(View.VISIBLE);
		} else {
			starView.setVisibility(View.GONE);
		}

		if (!isSpecial(tag_id)) {
			boolean showDefaultStar = getDefaultShowStar();
			// The view's tag holds the current star state as a Boolean; each click flips it, swaps
			// the image and reloads the adapter with the new value.
			starView.setTag(showDefaultStar);
			if (showDefaultStar)
				starView.setImageResource(R.drawable.star_on);
			else
				starView.setImageResource(R.drawable.star_off);

			starView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ImageView imageView = (ImageView) v;
					if (Boolean.TRUE.equals(imageView.getTag())) {
						imageView.setTag(false);
						imageView.setImageResource(R.drawable.star_off);

						initializeAdapter(false);
					} else {
						imageView.setTag(true);
						imageView.setImageResource(R.drawable.star_on);

						initializeAdapter(true);
					}
				}
			});
		} else {
			// Special tags hide the star button even when "showStar" is enabled.
			starView.setVisibility(View.GONE);
		}
	}

	protected abstract void onCreateItem();
	protected abstract String initializeAdapter(boolean showStar);

	/**
	 * True only when "showStar" (default true) and "defaultStar" (default false) are both true;
	 * with neither set it returns false.
	 */
	protected boolean getDefaultShowStar() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showStar = sp.getBoolean("showStar", true);
		if (showStar) {
			boolean defaultStar = sp.getBoolean("defaultStar", false);
			if (defaultStar)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	protected boolean isSpecial(int tag_id) {
		// Negative ids mark special tags.
		return tag_id < 0;
	}

	protected int getTagId() {
		return getIntent().getIntExtra("tag_id", -10);
	}
}
