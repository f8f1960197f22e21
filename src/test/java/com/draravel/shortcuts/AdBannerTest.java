/*
 * Checks that the app list and shortcut-launcher screens carry one AdView banner in their main
 * layout until the donate setting is true, and none after that. appsReady is called first so that
 * AppShortcuts skips its first-run thread.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	@Test
	public void theListAndLauncherScreensShowTheBannerUnlessDonateIsSet() {
		Host.appsReady();
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		assertEquals(1, banners(Host.open(AppShortcuts.class, new Intent())));
		assertEquals(1, banners(Host.open(ShortcutsLauncher.class, create)));

		// The donate flag goes into the default shared preferences, which the screens opened after
		// this point read.
		Host.settings().edit().putBoolean("donate", true).commit();
		assertEquals(0, banners(Host.open(MixtureShortcuts.class, new Intent())));
		assertEquals(0, banners(Host.open(ShortcutsLauncher.class, create)));
	}

	/**
	 * Counts only direct children of R.id.main, so a banner nested deeper would not be counted.
	 */
	private static int banners(Activity screen) {
		ViewGroup main = (ViewGroup) screen.findViewById(R.id.main);
		int banners = 0;
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof AdView) {
				banners++;
			}
		}
		return banners;
	}
}
