/*
 * Shows a list of wrapped items with a name, an icon and an on/off check image, and lets the user
 * toggle any number of them. The rows come from an anonymous adapter that reuses cached views.
 * Subclasses supply each row's icon through getIcon. A click flips InfoWrapper.checked and redraws
 * only that row's check image. Callers load rows with setInput, set the header with setTag or
 * decorateTitle, and read the toggled flags back through getInput.
 */
package com.draravel.shortcuts.dialog;

import android.content.Context;
import android.graphics.Color;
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
import com.draravel.shortcuts.model.Tag;
import com.draravel.shortcuts.model.Taggable;

import java.util.Collections;
import java.util.List;

/**
 * The multi selection dialog for tagging shortcut or tagging other elements.
 * 
 * @param <T> the type of the wrapped items
 */
public abstract class MultiSelectionDialog<T> extends BaseDialog {
	/**
	 * Pairs an item with its selection flag. The flag starts false, and the row click listener is
	 * the only code here that flips it.
	 */
	public static class InfoWrapper<T> {
		public T info;
		public boolean checked = false;

		public InfoWrapper(T info) {
			super();
			this.info = info;
		}

	}

	/**
	 * Set only by setTag and read back by getTag, so the caller can tell which tag the choices
	 * apply to.
	 */
	protected Tag<T> tag;

	private POJOListAdapter<InfoWrapper<T>> wrapperAdapter;
	protected ImageView iconView;
	protected TextView nameView;

	protected MultiSelectionDialog(Context context) {
		super(context);

		LayoutInflater factory = LayoutInflater.from(context);
		View entryListView = factory.inflate(R.layout.multi_selection, null,
				false);
		ListView tagList = (ListView) entryListView
				.findViewById(R.id.entryList);
		// A transparent cache colour hint keeps the list from painting a solid background behind
		// its rows while scrolling.
		tagList.setCacheColorHint(Color.TRANSPARENT);
		tagList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		tagList.setEmptyView(entryListView.findViewById(R.id.empty));

		this.wrapperAdapter = new POJOListAdapter<InfoWrapper<T>>(context,
				R.layout.entry, Collections.<InfoWrapper<T>> emptyList()) {

			@Override
			protected View newView(ViewGroup parent, int position) {
				View ret = super.newView(parent, position);
				ViewHolder holder = new ViewHolder();
				holder.nameText = (TextView) ret.findViewById(R.id.name);
				holder.iconView = (ImageView) ret.findViewById(R.id.icon);
				holder.checkView = (ImageView) ret.findViewById(R.id.check);
				ret.setTag(holder);
				return ret;
			}

			@Override
			protected void bindView(View view, Context context,
					InfoWrapper<T> obj) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// The name is taken from whichever model type info is. Any other type leaves the
				// name text unset.
				if (obj.info instanceof Taggable) {
					holder.nameText.setText(((Taggable) obj.info).name);
				} else if (obj.info instanceof Tag<?>) {
					holder.nameText.setText(((Tag<?>) obj.info).name);
				}

				// Delegates to the subclass, so each subclass decides what icon a row shows.
				holder.iconView.setImageDrawable(getIcon(obj));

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

		};
		tagList.setAdapter(wrapperAdapter);
		tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InfoWrapper<T> wrapper = wrapperAdapter.getItem(position);
				// Flipping the wrapper keeps the flag in step with what bindView draws when the
				// row is rebound.
				wrapper.checked = !wrapper.checked;

				ImageView checkedImage = (ImageView) view
						.findViewById(R.id.check);
				if (wrapper.checked)
					checkedImage.setImageResource(R.drawable.on);
				else
					checkedImage.setImageResource(R.drawable.off);

			}
		});

		View title = factory.inflate(R.layout.tag_dialog_title, null, false);
		iconView = (ImageView) title.findViewById(R.id.icon);
		nameView = (TextView) title.findViewById(R.id.name);
		this.setCustomTitle(title);

		this.setView(entryListView);
	}

	/**
	 * tag must not be null, because its name and icon are read at once to fill the title.
	 */
	public void setTag(Tag<T> tag) {
		this.tag = tag;
		decorateTitle(tag.name, tag.icon);
	}

	/**
	 * Lets a caller fill the header without setting a tag, so getTag keeps its previous value.
	 */
	public void decorateTitle(String name, Object icon) {
		nameView.setText(name);
		BitmapUtils.decorateImageView(iconView, name, icon);
	}

	public Tag<T> getTag() {
		return tag;
	}

	public void setInput(List<InfoWrapper<T>> info) {
		wrapperAdapter.setInput(info);
		wrapperAdapter.notifyDataSetChanged();
	}

	/**
	 * These wrappers carry the checked flags toggled by the click listener, so this is how the
	 * result is read.
	 */
	public List<InfoWrapper<T>> getInput() {
		return this.wrapperAdapter.getItems();
	}

	public abstract Drawable getIcon(InfoWrapper<T> wrapper);
}
