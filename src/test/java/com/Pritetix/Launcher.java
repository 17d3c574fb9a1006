package com.Pritetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's start under Robolectric, doing the host's part only: it resolves the manifest's
 * launcher activity, runs it while the clock follows real time, opens each screen that the app
 * starts, prints it, and stops once a screen waits for the user. Run it with the README's start
 * command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Advances the clock by the real time passed, on the main looper, until the activity finishes. */
	static void followRealTime(final Activity activity) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			Instant last = Instant.now();

			public void run() {
				Instant now = Instant.now();
				ShadowSystemClock.advanceBy(Duration.between(last, now));
				last = now;
				if (!activity.isFinishing())
					main.post(this);
			}
		});
	}

	/** The resource names of the visible views that have one. */
	static String views(View view) {
		String names = "";
		if (view.getVisibility() != View.VISIBLE)
			return names;
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f)
			names = view.getResources().getResourceEntryName(view.getId()) + " ";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				names += views(((ViewGroup) view).getChildAt(i));
		return names;
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		boolean first = true;
		while (intent != null) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent);
			if (first)
				followRealTime(screen.get());
			first = false;
			screen.setup();
			System.out.println("screen: " + screen.get().getClass().getSimpleName() + " shows "
					+ views(screen.get().getWindow().getDecorView()));
			intent = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("waiting for the user");
	}
}
