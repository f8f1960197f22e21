/*
 * Stand-in for AdMob's banner sizes: an ad service is not rebuilt here.
 */
package com.google.ads;

public class AdSize {

	/**
	 * Carries no width or height, unlike AdMob's AdSize.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
