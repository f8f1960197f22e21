package com.draravel.shortcuts.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The grid icon resources based adapter.
 * 
 */
public class IconGridAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so later changes to it show on the next getCount or getItem.
	 */
	private List<String> icons;
	private Context context;

	/**
	 * Construct an icon grid adapter.
	 * 
	 * @param context
	 *            The context
	 * @param icons
	 *            The icon resource list.
	 */
	public IconGridAdapter(Context context, List<String> icons) {
		this.icons = icons;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Recycled views are reused, so the scale type is set only when a view is first created.
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		String icon = getItem(position);
		// Each icon is a drawable resource name, resolved again on every bind.
		int iconRes = RDrawableUtils.getDrawableResourceId(icon);
		imageView.setImageResource(iconRes);

		return imageView;
	}

	@Override
	public final int getCount() {
		return icons.size();
	}

	@Override
	public final String getItem(int position) {
		return icons.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list is reordered.
		return position;
	}
}
