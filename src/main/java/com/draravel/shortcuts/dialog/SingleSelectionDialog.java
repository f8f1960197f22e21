/*
 * Shows a plain list of labelled rows in a dialog whose header carries a tag's name and icon. The
 * list view is built in code with an inline adapter, and every row gets the same arrow icon and
 * white text. The dialog handles no clicks itself; the caller passes a listener through
 * setOnItemClickListener.
 */
package com.draravel.shortcuts.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.shortcuts.R;
import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.POJOListAdapter;
import com.draravel.shortcuts.model.Tag;

import java.util.List;

/**
 * The single selection dialog.
 */
public class SingleSelectionDialog extends BaseDialog {
	/**
	 * The dialog only shows label; type is never read here and is simply carried with the row.
	 */
	public static class ListItem {
		public String label;
		public int type;

		public ListItem(String label, int type) {
			this.label = label;
			this.type = type;
		}
	}

	private TextView nameView;
	private ImageView iconView;

	private ListView listView;

	public SingleSelectionDialog(Context context, List<ListItem> items) {
		super(context);
		// Built in code rather than inflated, so setOnItemClickListener can reach it through this
		// field.
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);

		POJOListAdapter<ListItem> listAdapter = new POJOListAdapter<ListItem>(
				context, R.layout.item_nospan, items) {
			@Override
			protected void bindView(View view, Context context, ListItem obj) {
				ImageView image = (ImageView) view.findViewById(R.id.icon);
				image.setImageResource(R.drawable.arrow_right);

				TextView titleView = (TextView) view
						.findViewById(R.id.titleTextView);
				titleView.setText(obj.label);
				titleView.setTextColor(Color.WHITE);
			}
		};
		listView.setAdapter(listAdapter);

		LayoutInflater factory = LayoutInflater.from(context);
		View dialogTitle = factory.inflate(R.layout.tag_dialog_title, null,
				false);
		iconView = (ImageView) dialogTitle.findViewById(R.id.icon);
		nameView = (TextView) dialogTitle.findViewById(R.id.name);

		this.setCustomTitle(dialogTitle);
		this.setView(listView);
	}

	/**
	 * tag must not be null, because both its name and its icon are read.
	 */
	public void setTag(Tag<?> tag) {
		nameView.setText(tag.name);
		BitmapUtils.decorateImageView(iconView, tag.name, tag.icon);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

}
