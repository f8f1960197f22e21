/*
 * Builds the help screen in code: the help string goes into a TextView with 10 pixels of padding
 * on each side, which sits inside a ScrollView so long text can scroll.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the app's help text.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		text.setText(R.string.helpView);
		text.setPadding(10, 10, 10, 10);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
