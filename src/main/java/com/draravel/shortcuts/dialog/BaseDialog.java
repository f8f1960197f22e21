/*
 * Wraps AlertDialog's numbered button setters in chainable methods that take a string resource id.
 * setButton gives the positive button, setButton2 the negative one and setButton3 the neutral one.
 */
package com.draravel.shortcuts.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base dialog with named setters for the positive, neutral and negative
 * buttons.
 */
public abstract class BaseDialog extends AlertDialog {
	protected BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog setPositiveButton(int resId, OnClickListener listener) {
		this.setButton(getContext().getText(resId), listener);

		return this;
	}

	public BaseDialog setNeutralButton(int resId, OnClickListener listener) {
		this.setButton3(getContext().getText(resId), listener);

		return this;
	}

	public BaseDialog setNegativeButton(int resId, OnClickListener listener) {
		this.setButton2(getContext().getText(resId), listener);

		return this;
	}
}
