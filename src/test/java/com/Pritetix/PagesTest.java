/*
 * Robolectric tests for the splash screen, the product select page and the three help pages. They
 * check which screen each action starts through next(), what the select page stores in shared
 * preferences, and which help page is visible. The splash tests make the clock follow real time
 * through Launcher.followRealTime, so the screen's delays and fade play out inside setup.
 */
package com.Pritetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.Pritetix.Toy.back;
import static com.Pritetix.Toy.next;

/** Splash, select page and help pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void splashTurnsWifiOnAndOpensSelectPageWhenFadeEnds() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Turned off first, so the test can see the splash turn it back on.
		wifi.setWifiEnabled(false);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
		// Hooked in before setup, so the clock keeps pace with real time while setup runs; setup
		// therefore takes at least 4.5 s, which the next assertion checks.
		Launcher.followRealTime(home.get());
		long start = System.currentTimeMillis();
		home.setup();
		assertTrue(System.currentTimeMillis() - start >= 4500);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(home.get().isFinishing());
		assertEquals(Lw_Select_PageActivity.class.getName(), next());
	}

	@Test
	public void splashTapOpensSelectPageOnlyOnceFadeStarted() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
		Launcher.followRealTime(home.get());
		final boolean[] finishing = new boolean[2];
		Handler main = new Handler(Looper.getMainLooper());
		// Two clicks are posted on the main looper, and each records whether the screen was
		// finishing right after it.
		for (final int at : new int[] { 0, 1 })
			main.postDelayed(() -> {
				home.get().findViewById(R.id.lw_homepage).performClick();
				finishing[at] = home.get().isFinishing();
			}, at == 0 ? 200 : 4000); // before the fade starts (3.5 s), then during it
		home.setup();
		assertFalse(finishing[0]);
		assertTrue(finishing[1]);
		assertEquals(Lw_Select_PageActivity.class.getName(), next());
		// Exactly one screen is started, even though both the click at 4 s and the end of the fade
		// lead to the select page.
		assertNull(next());
	}

	@Test
	public void splashBackKeyEndsTheApp() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		back(home);
		assertTrue(home.isFinishing());
		// Back on the splash ends the whole process, not only the screen.
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void selectPageOpensProductsAndStoresTheFlag() {
		// Each pair is a button id and the value it must store under index in i_spy_toy.
		int[][] cases = { { R.id.lw_select_tank, 0 }, { R.id.lw_select_helicopter, 1 }, { R.id.lw_select_UFO, 2 } };
		// The UFO button starts nothing and leaves the page open, yet it still stores 2.
		String[] opens = { Lw_Select_TankActivity.class.getName(), Lw_Select_HelicopterActivity.class.getName(), null };
		for (int i = 0; i < cases.length; i++) {
			Lw_Select_PageActivity page = Robolectric.setupActivity(Lw_Select_PageActivity.class);
			page.findViewById(cases[i][0]).performClick();
			assertEquals(opens[i], next());
			// The default of -1 makes the assertion fail if no value was stored.
			assertEquals(cases[i][1], page.getSharedPreferences("i_spy_toy", 0).getInt("index", -1));
			assertEquals(opens[i] != null, page.isFinishing());
		}
		Lw_Select_PageActivity page = Robolectric.setupActivity(Lw_Select_PageActivity.class);
		page.findViewById(R.id.lw_select_info).performClick();
		assertEquals(Lw_Info_PageActivity.class.getName(), next());
		page.findViewById(R.id.lw_select_back).performClick();
		assertEquals(HomeActivity.class.getName(), next());
		back(Robolectric.setupActivity(Lw_Select_PageActivity.class));
		assertEquals(HomeActivity.class.getName(), next());
	}

	static int shown(Activity a) {
		int[] ids = { R.id.lw_info1, R.id.lw_info2, R.id.lw_info3 };
		int shown = 0;
		for (int i = 0; i < 3; i++)
			if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				// Fails if more than one help page is visible at the same time.
				assertEquals(0, shown);
				shown = i + 1;
			}
		return shown;
	}

	@Test
	public void helpPagesStepForwardAndBack() {
		Lw_Info_PageActivity info = Robolectric.setupActivity(Lw_Info_PageActivity.class);
		assertEquals(1, shown(info));
		// Next wraps around from page 3 to page 1.
		int[] nextOrder = { 2, 3, 1, 2 };
		for (int page : nextOrder) {
			info.findViewById(R.id.lw_info_next).performClick();
			assertEquals(page, shown(info));
		}
		info = Robolectric.setupActivity(Lw_Info_PageActivity.class);
		// Prev wraps around from page 1 to page 3.
		int[] prevOrder = { 3, 2, 1, 3 };
		for (int page : prevOrder) {
			info.findViewById(R.id.lw_info_prev).performClick();
			assertEquals(page, shown(info));
		}
		info.findViewById(R.id.lw_info_back).performClick();
		assertTrue(info.isFinishing());
		assertEquals(Lw_Select_PageActivity.class.getName(), next());
	}
}
