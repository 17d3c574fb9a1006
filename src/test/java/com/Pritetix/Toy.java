package com.Pritetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the toy's Wi-Fi and a user do to the control screens, for the tests. */
class Toy {

	/** A network state broadcast: connected to ssid, or disconnected when ssid is null. */
	static void wifi(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid == null ? "" : ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The control screen's own UDP socket; packets sent to lw.host (this machine) come back to it. */
	static DatagramSocket socket(Activity screen, String manager) throws Exception {
		return (DatagramSocket) field(field(screen, manager), "socket");
	}

	/** The first packet, within 3 s, that matches. */
	static byte[] packet(DatagramSocket socket, Predicate<byte[]> wanted) throws Exception {
		socket.setSoTimeout(3000);
		long end = System.nanoTime() + 3_000_000_000L;
		while (System.nanoTime() < end) {
			DatagramPacket p = new DatagramPacket(new byte[64], 64);
			socket.receive(p);
			byte[] data = Arrays.copyOf(p.getData(), p.getLength());
			if (wanted.test(data))
				return data;
		}
		throw new AssertionError("no such packet");
	}

	/** Runs the main looper until the condition holds, for at most 5 s of real time. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static String next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** A one-finger touch on the sticks' view, in its own coordinates. */
	static void touch(View sticks, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		sticks.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A touch with a finger of each id at the x, y pairs that follow. */
	static void fingers(View sticks, int action, int[] ids, int... xy) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = ids[i];
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		MotionEvent e = MotionEvent.obtain(0, 0, action, ids.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		sticks.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Runs main looper tasks one at a time until the condition holds, for at most 2 s. */
	static void stepUntil(BooleanSupplier condition) {
		for (long end = System.nanoTime() + 2_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end;)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(condition.getAsBoolean());
	}

	static int registered() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
	}
}
