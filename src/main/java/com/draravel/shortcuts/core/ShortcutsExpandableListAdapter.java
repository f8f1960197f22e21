/*
 * Binds tags and their taggable items into an expandable list: group rows show a tag's icon, name
 * and item count, and child rows show an item's name, sorted tags and a star toggle. The new*View
 * methods create the view holders and store them as each view's tag, and the bind*View methods
 * cast v.getTag() back, so a view must pass through its matching new method before it is bound.
 * The global showStar preference is read in the constructor and again on each
 * notifyDataSetChanged. Subclasses supply the count noun and save star changes.
 */
package com.draravel.shortcuts.core;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.shortcuts.R;
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.Taggable;

import java.util.Collections;
import java.util.List;

public abstract class ShortcutsExpandableListAdapter<T extends Taggable> extends POJOExpandableListAdapter<Tag<T>, T> {

	protected class ChildViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView tags;
		public ImageView star;

		/**
		 * Hides the tags view with GONE when the item has no tags, so an empty row takes no space.
		 */
		public void showTags(final T info) {
			if (info.tags.size() > 0) {
				StringBuilder builder = new StringBuilder();
				buildTags(builder, info);
				tags.setText(builder.toString());
				tags.setVisibility(View.VISIBLE);
			} else {
				tags.setVisibility(View.GONE);
			}
		}
	}

	protected final class TagViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView number;
	}

	private Context context;
	/**
	 * Cached copy of the "showStar" preference, default true; bindChildView combines it with the
	 * per-item showStar(info) rule.
	 */
	private boolean showStar = true;

	public ShortcutsExpandableListAdapter(Context context, List<Tag<T>> containers,
	        int groupLayout, int childLayout) {
		super(context, containers, groupLayout, childLayout);
		this.context = context;
		showStar = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
		        "showStar", true);
	}

	/**
	 * Sorts the item's own tag list in place, so the model's order changes too, then appends each
	 * tag and a space; ["b","a"] gives "a b " with a trailing space.
	 */
	protected void buildTags(StringBuilder builder, T info) {
		Collections.sort(info.tags, Constants.stringComparator);
		for (String tag : info.tags) {
			builder.append(tag).append(" ");
		}
	}

	@Override
	public void notifyDataSetChanged() {
		showStar = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
		        "showStar", true);
		super.notifyDataSetChanged();
	}

	@Override
	protected void bindGroupView(final View v, Tag<T> tag) {
		final ShortcutsExpandableListAdapter<T>.TagViewHolder tagHolder = (TagViewHolder) v.getTag();
		BitmapUtils.decorateImageView(tagHolder.icon, tag);
		tagHolder.name.setText(tag.name);
		int count = tag.getChildren().size();
		// Counts of 0 and 1 use the bare tip and larger counts add "s": with a tip of "item", 1
		// gives "1 item" and 3 gives "3 items".
		if (count <= 1) {
			tagHolder.number.setText(new StringBuilder().append(count).append(" ").append(getGroupTip()).toString());
		} else {
			tagHolder.number.setText(new StringBuilder().append(count).append(" ").append(getGroupTip()).append("s")
			        .toString());
		}
	}

	@Override
	protected View newChildView(ViewGroup parent, T info) {
		View v = super.newChildView(parent, info);
		// The holder comes from an overridable factory, so a subclass can return a ChildViewHolder
		// subclass with extra fields; this method fills the four shared ones.
		ShortcutsExpandableListAdapter<T>.ChildViewHolder childHolder = getChildViewHolder(v);
		childHolder.icon = (ImageView) v.findViewById(R.id.icon);
		childHolder.name = (TextView) v.findViewById(R.id.titleTextView);

		childHolder.tags = (TextView) v.findViewById(R.id.tagsTextView);
		childHolder.star = (ImageView) v.findViewById(R.id.starView);

		v.setTag(childHolder);

		return v;
	}

	protected ShortcutsExpandableListAdapter<T>.ChildViewHolder getChildViewHolder(View v) {
		return new ChildViewHolder();
	}

	@Override
	protected View newGroupView(ViewGroup parent, Tag<T> container) {
		View v = super.newGroupView(parent, container);

		ShortcutsExpandableListAdapter<T>.TagViewHolder tagHolder = new TagViewHolder();
		tagHolder.icon = (ImageView) v.findViewById(R.id.icon);
		tagHolder.name = (TextView) v.findViewById(R.id.titleTextView);
		tagHolder.number = (TextView) v.findViewById(R.id.numberTextView);

		v.setTag(tagHolder);

		return v;
	}

	@Override
	protected void bindChildView(View v, final T info) {
		final ShortcutsExpandableListAdapter<T>.ChildViewHolder holder = (ShortcutsExpandableListAdapter<T>.ChildViewHolder) v.getTag();

		holder.name.setText(info.name);

		// The image is set even when the star is hidden, so it matches the item's state if it
		// becomes visible.
		if (info.starred)
			holder.star.setImageResource(R.drawable.star_on);
		else
			holder.star.setImageResource(R.drawable.star_off);

		// A recycled view gets a new listener on each bind, which replaces the old one, so the
		// click always acts on the item that is currently bound.
		if (showStar(info) && showStar) {
			holder.star.setVisibility(View.VISIBLE);
			holder.star.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the flag in memory and updates the image directly, then hands the item
					// to saveStarredInfo to persist it.
					if (info.starred) {
						info.starred = false;
						holder.star.setImageResource(R.drawable.star_off);
					} else {
						info.starred = true;
						holder.star.setImageResource(R.drawable.star_on);
					}
					saveStarredInfo(info);
				}
			});
		} else {
			// only show star when the info has tags
			holder.star.setVisibility(View.GONE);
		}

	}

	/**
	 * Default rule for showing the star: the item must have at least one tag. Subclasses may
	 * override it.
	 */
	protected boolean showStar(T info) {
		return info.tags.size() > 0;
	}

	/**
	 * Save starred info when it changed.
	 * 
	 * @param info
	 */
	protected abstract void saveStarredInfo(T info);

	/**
	 * Get the tip text for each group view
	 * 
	 * @return
	 */
	protected abstract String getGroupTip();
}
