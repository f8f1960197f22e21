/*
 * Lets the user name a tag and pick its icon, with a live preview in the custom title. Typing
 * updates the title text, and an empty name disables the positive button. The three icon buttons
 * start activities for result on the host activity. That activity gets the result and must pass
 * the chosen image back through setIcon or setIconBitmap. getName and getIcon then give the values
 * to save.
 */
package com.draravel.shortcuts.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.shortcuts.DefaultGallery;
import com.draravel.shortcuts.IconPackSelector;
import com.draravel.shortcuts.R;
import com.draravel.shortcuts.core.BitmapUtils;
import com.draravel.shortcuts.core.RDrawableUtils;
import com.draravel.shortcuts.model.Tag;

/**
 * The dialog to create or edit a tag.
 * 
 */
public class TagDialog extends BaseDialog {
	/**
	 * These codes come back to the host activity's onActivityResult, not to this dialog, which
	 * only starts the requests.
	 */
	public static final int REQUEST_IMAGE_GALLERY = 1;
	public static final int REQUEST_IMAGE_DEFAULT = 2;
	public static final int REQUEST_IMAGE_ICONPACK = 3;

	private ImageView tagIcon;
	private TextView tagText;
	private EditText tagEditText;

	/**
	 * Holds whichever icon was set last: a drawable name from setIcon, a Bitmap from
	 * setIconBitmap, or the value copied from tag.icon.
	 */
	private Object icon;

	public TagDialog(final Activity activity) {
		super(activity);

		LayoutInflater factory = LayoutInflater.from(activity);

		View dialogTitle = factory.inflate(R.layout.tag_dialog_title, null,
				false);
		tagIcon = (ImageView) dialogTitle.findViewById(R.id.icon);
		tagText = (TextView) dialogTitle.findViewById(R.id.name);

		View tagdialog = factory.inflate(R.layout.tagdialog, null, false);
		tagEditText = (EditText) tagdialog.findViewById(R.id.nameEditText);
		tagEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				tagText.setText(text);

				// An empty name turns off the positive button, so a tag cannot be confirmed
				// without a name.
				if (text.length() == 0)
					TagDialog.this.getButton(BUTTON_POSITIVE).setEnabled(false);
				else
					TagDialog.this.getButton(BUTTON_POSITIVE).setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		Button defaultBtn = (Button) tagdialog.findViewById(R.id.defaultBtn);
		defaultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent defaultIntent = new Intent();
				defaultIntent.setClass(activity, DefaultGallery.class);

				activity.startActivityForResult(defaultIntent,
						REQUEST_IMAGE_DEFAULT);
			}
		});

		Button galleryBtn = (Button) tagdialog.findViewById(R.id.galleryBtn);
		galleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks any app that can return content of an image type to supply one.
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");

				activity.startActivityForResult(i, REQUEST_IMAGE_GALLERY);
			}
		});

		Button iconPackBtn = (Button) tagdialog.findViewById(R.id.packBtn);
		iconPackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, IconPackSelector.class);

				activity.startActivityForResult(i, REQUEST_IMAGE_ICONPACK);
			}
		});

		this.setCustomTitle(dialogTitle);
		this.setView(tagdialog);
	}

	public String getName() {
		return tagEditText.getText().toString();
	}

	public void setIcon(String icon) {
		this.icon = icon;
		// The string is turned into a drawable resource id by RDrawableUtils, so it must name a
		// drawable that helper can resolve.
		tagIcon.setImageResource(RDrawableUtils.getDrawableResourceId(icon));
	}

	public void setIconBitmap(Bitmap bitmap) {
		this.icon = bitmap;
		tagIcon.setImageBitmap(bitmap);
	}

	public Object getIcon() {
		return icon;
	}

	public void setTag(Tag<?> tag) {
		// A null name is the create case. A present name fills both the field and the title.
		if (tag.name != null) {
			tagEditText.setText(tag.name);
			tagText.setText(tag.name);
		} else {
			// Clearing the field runs the watcher, which copies the empty text into the title, so
			// createTag is set after it to replace that.
			tagEditText.setText(null);
			tagText.setText(R.string.createTag);
		}

		// Copying the tag's icon means getIcon still returns the current icon if the user never
		// picks a new one.
		this.icon = tag.icon;
		BitmapUtils.decorateImageView(tagIcon, tag);
	}
}
