/*
 * Replaces Robolectric's Activity.showDialog with a call straight into the platform's own method,
 * so the framework creates and prepares the managed dialog in its normal order.
 */
package com.draravel.shortcuts;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Robolectric's own showDialog prepares a managed dialog before the dialog has built
 * its views, which the phone never does. This shadow lets the phone's Activity.showDialog run.
 */
@Implements(Activity.class)
public class PhoneDialogs extends ShadowActivity {

	/**
	 * The activity being shadowed, set by Robolectric.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDialogs.class, activity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
