/*
 * Stand-in for the AdMob banner view of the old AdMob library: an ad service is not rebuilt here.
 * It takes the banner's place in the layout and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	/**
	 * Size and ad unit ID are ignored.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}
