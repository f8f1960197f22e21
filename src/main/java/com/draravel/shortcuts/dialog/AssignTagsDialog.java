/*
 * Shows a list of tags, each drawn with a name, an icon and an on/off check image, and lets the
 * user tick any number of them. The constructor inflates the list and a custom title, then wires a
 * TagItemListAdapter that starts empty and a click listener that flips TagItem.checked and redraws
 * only the tapped row. Callers fill the list through setInput. They then read the choice back from
 * the checked flags of the TagItem objects that the adapter hands out.
 */
package com.draravel.shortcuts.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.shortcuts.R;
import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.POJOListAdapter;

import java.util.Collections;
import java.util.List;

public class AssignTagsDialog extends BaseDialog {
	/**
	 * Row model. checked decides which check image bindView draws, and icon is passed on to
	 * BitmapUtils.decorateImageView.
	 */
	public static class TagItem {
		public String name;
		public boolean checked;
		public Object icon;
	}

	class TagItemClickListener implements AdapterView.OnItemClickListener {

		private TagItemListAdapter tagAdapter;

		public TagItemClickListener(TagItemListAdapter tagAdapter) {
			this.tagAdapter = tagAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TagItem tagItem = tagAdapter.getItem(position);
			// The model is flipped first, so a row that scrolls away and is rebound later shows
			// the same state as the image set just below.
			tagItem.checked = !tagItem.checked;

			// Only the clicked row's image is changed, so the list needs no full rebind for one
			// toggle.
			ImageView checkedImage = (ImageView) view.findViewById(R.id.check);
			if (tagItem.checked)
				checkedImage.setImageResource(R.drawable.on);
			else
				checkedImage.setImageResource(R.drawable.off);
		}

	}

	public class TagItemListAdapter extends POJOListAdapter<TagItem> {

		public TagItemListAdapter(Context context, int layout,
				List<TagItem> items) {
			super(context, layout, items);
		}

		@Override
		protected View newView(ViewGroup parent, int position) {
			// bindView reads this holder back through getTag, so it only works on views created by
			// this method.
			View ret = super.newView(parent, position);
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView) ret.findViewById(R.id.name);
			holder.iconView = (ImageView) ret.findViewById(R.id.icon);
			holder.checkView = (ImageView) ret.findViewById(R.id.check);
			ret.setTag(holder);

			return ret;
		}

		@Override
		protected void bindView(View view, Context context, TagItem obj) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.nameText.setText(obj.name);
			BitmapUtils.decorateImageView(holder.iconView, obj);

			if (obj.checked)
				holder.checkView.setImageResource(R.drawable.on);
			else
				holder.checkView.setImageResource(R.drawable.off);
		}

		final class ViewHolder {
			TextView nameText;
			ImageView iconView;
			ImageView checkView;
		}
	}

	public TagItemListAdapter tagAdapter;
	protected ImageView iconView;
	protected TextView nameView;

	public AssignTagsDialog(Context context) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		View entryListView = factory.inflate(R.layout.entrylist, null, false);
		ListView tagList = (ListView) entryListView
				.findViewById(R.id.entryList);
		// The ticks shown come from TagItem.checked, not from the list's own checked positions.
		tagList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		tagList.setEmptyView(entryListView.findViewById(R.id.empty));

		// Starts with an empty list until setInput supplies the tags.
		tagAdapter = new TagItemListAdapter(context, R.layout.entry,
				Collections.<TagItem> emptyList());
		tagList.setAdapter(tagAdapter);
		tagList.setOnItemClickListener(new TagItemClickListener(tagAdapter));

		View title = factory.inflate(R.layout.dialog_title, null, false);
		iconView = (ImageView) title.findViewById(R.id.icon);
		nameView = (TextView) title.findViewById(R.id.name);
		this.setCustomTitle(title);

		this.setView(entryListView);
	}

	/**
	 * The custom title replaces the default one, so the AlertDialog icon and title setters are
	 * routed to its views.
	 */
	@Override
	public void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	@Override
	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	/**
	 * Passes null as the name argument, unlike the title setters in the other dialogs, which pass
	 * the tag name.
	 */
	public void setIcon(Object icon) {
		BitmapUtils.decorateImageView(iconView, null, icon);
	}

	@Override
	public void setTitle(CharSequence title) {
		nameView.setText(title);
	}

	public void setInput(List<TagItem> tags) {
		tagAdapter.setInput(tags);
		// Without this notify the list would keep drawing the old rows.
		tagAdapter.notifyDataSetChanged();
	}

}
