/*
 * Robolectric tests for Lw_Select_HelicopterActivity and Lw_Rudder. They open the screen, report
 * the toy network and simulate touches. They then check stick values, the six-byte UDP packets,
 * the trim steps, the button images and the recording clock. They also check that the UDP socket
 * closes and the count from registered() falls by one when the screen pauses or is left. Most
 * tests build the screen through controller so they can drive pause, resume and destroy
 * themselves. After each test, the screen's manager socket is closed.
 */
package com.Pritetix;

import static com.Pritetix.Toy.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.EvteMex.EvteMex_Manager;
import com.LorneLia.Lw_Rudder;

import java.net.DatagramSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** The helicopter screen, its sticks (modes 1 and 2) and its UDP control link; no camera runs here. */
@RunWith(RobolectricTestRunner.class)
public class HelicopterTest {
	ActivityController<Lw_Select_HelicopterActivity> controller;
	Lw_Select_HelicopterActivity heli;

	void open() {
		controller = Robolectric.buildActivity(Lw_Select_HelicopterActivity.class).setup();
		heli = controller.get();
	}

	@After
	public void freePort() throws Exception {
		if (heli != null)
			((EvteMex_Manager) field(heli, "wifi")).Socket_Close();
	}

	/**
	 * Byte order is throttle, left/right and up/down, followed by three bytes of 1.
	 */
	static void checkPacket(byte[] p, int ud, int left, int up) {
		assertArrayEquals(new byte[] { (byte) ud, (byte) left, (byte) up, 1, 1, 1 }, p);
	}

	@Test
	public void toyNetworkConnectsAndSendsStickValues() throws Exception {
		open();
		wifi("LW_HELI");
		assertEquals(View.GONE, heli.findViewById(R.id.lw_helicopter_state).getVisibility());
		assertEquals(R.drawable.wifisigle1, image(heli, R.id.lw_helicopter_wifisign));
		DatagramSocket socket = socket(heli, "wifi");
		View sticks = heli.findViewById(R.id.lw_helicopter_rudder);
		touch(sticks, MotionEvent.ACTION_DOWN, 670, 330);
		// The same touch that sticksInModeOne checks, giving left 193 and up 10; the filter waits
		// for a packet whose second byte is no longer 0.
		checkPacket(packet(socket, p -> p[1] != 0), 0, 193, 10);
		touch(sticks, MotionEvent.ACTION_UP, 670, 330);
		// On release, left/right goes back to 128 and up/down to 8.
		checkPacket(packet(socket, p -> p[1] == (byte) 128), 0, 128, 8);
		// With wifi(null), the screen shows its state view and the lowest signal icon, and the
		// socket is closed.
		wifi(null);
		assertEquals(View.VISIBLE, heli.findViewById(R.id.lw_helicopter_state).getVisibility());
		assertEquals(R.drawable.wifisigle0, image(heli, R.id.lw_helicopter_wifisign));
		assertTrue(socket.isClosed());
	}

	@Test
	public void sticksInModeOne() {
		open();
		Lw_Rudder sticks = (Lw_Rudder) heli.findViewById(R.id.lw_helicopter_rudder);
		// At 800x480 the throttle rests at (110, 408) and travels 214 px up; the right stick is
		// centred at (640, 348) with a radius of 58 px.
		touch(sticks, MotionEvent.ACTION_DOWN, 110, 301);
		// The touch is 107 px above rest (408 - 301), half of the 214 px travel, and 107*255/214
		// rounds down to 127.
		assertEquals(127, sticks.ud_num);
		touch(sticks, MotionEvent.ACTION_MOVE, 110, 194);
		assertEquals(255, sticks.ud_num);
		touch(sticks, MotionEvent.ACTION_MOVE, 110, 500);
		assertEquals(1, sticks.ud_num); // at rest it never sends 0 while held
		touch(sticks, MotionEvent.ACTION_UP, 110, 500);
		assertEquals(0, sticks.ud_num);

		touch(sticks, MotionEvent.ACTION_DOWN, 610, 366);
		assertEquals(63, sticks.leftvalue); // left and down
		assertEquals(6, sticks.upvalue);
		touch(sticks, MotionEvent.ACTION_MOVE, 670, 330);
		assertEquals(193, sticks.leftvalue); // right and up
		assertEquals(10, sticks.upvalue);
		touch(sticks, MotionEvent.ACTION_MOVE, 760, 348);
		assertEquals(255, sticks.leftvalue); // past the radius: pulled back to its right edge
		assertEquals(8, sticks.upvalue);
		touch(sticks, MotionEvent.ACTION_UP, 760, 348);
		assertEquals(128, sticks.leftvalue);
		assertEquals(8, sticks.upvalue);
	}

	@Test
	public void sticksInModeTwo() {
		Lw_Rudder sticks = new Lw_Rudder(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.index, "2").build());
		// Built by hand, so the stick centres are set with Set_Rudder at the same points the
		// mode-one layout uses.
		sticks.Set_Rudder(110, 408, 640, 348);
		touch(sticks, MotionEvent.ACTION_DOWN, 110, 301);
		assertEquals(127, sticks.ud_num); // the throttle works as in mode 1
	}

	int trim() {
		return ((RelativeLayout.LayoutParams) heli.findViewById(R.id.lw_wt_index).getLayoutParams()).leftMargin;
	}

	@Test
	public void trimStepsAndStopsAtItsEnds() {
		open();
		// The starting margin of 389 is index 32: it sits 31 steps below the top index of 63.
		assertEquals(389, trim());
		click(heli, R.id.lw_wt_left);
		// One left step moves 2 px, and the two right steps after it end at index 33, 391.
		assertEquals(387, trim());
		click(heli, R.id.lw_wt_right);
		click(heli, R.id.lw_wt_right);
		assertEquals(391, trim());
		// From index 33, 30 clicks reach 63, and the remaining 10 clicks change nothing.
		for (int i = 0; i < 40; i++)
			click(heli, R.id.lw_wt_right);
		assertEquals(459, trim()); // index 63: 23 steps of 2 px, then 8 of 3 px
		// Going down is the mirror image: 70 px below 389 is index 1, 31 steps under the start,
		// and the extra clicks are ignored.
		for (int i = 0; i < 80; i++)
			click(heli, R.id.lw_wt_left);
		assertEquals(319, trim()); // index 1
	}

	@Test
	public void buttonsToggleHandPowerOnAndTurn() throws Exception {
		open();
		Object manager = field(heli, "wifi");
		click(heli, R.id.lw_helicopter_on);
		assertEquals(R.drawable.off_icon, image(heli, R.id.lw_helicopter_on));
		assertEquals(1, field(manager, "power"));
		click(heli, R.id.lw_helicopter_on);
		assertEquals(R.drawable.on_icon, image(heli, R.id.lw_helicopter_on));
		assertEquals(0, field(manager, "power"));
		click(heli, R.id.lw_helicopter_ring);
		assertEquals(R.drawable.voice, image(heli, R.id.lw_helicopter_ring));
		click(heli, R.id.lw_helicopter_ring);
		assertEquals(R.drawable.voice_lighting, image(heli, R.id.lw_helicopter_ring));
		click(heli, R.id.lw_helicopter_gra);
		assertEquals(R.drawable.gravityen, image(heli, R.id.lw_helicopter_gra));
		click(heli, R.id.lw_helicopter_gra);
		assertEquals(R.drawable.gravitydis, image(heli, R.id.lw_helicopter_gra));
		click(heli, R.id.lw_helicopter_turnround);
		// 8 and 0 are the reverse-landscape and landscape orientations, so each tap turns the
		// screen by 180 degrees.
		assertEquals(8, heli.getRequestedOrientation());
		click(heli, R.id.lw_helicopter_turnround);
		assertEquals(0, heli.getRequestedOrientation());
	}

	@Test
	public void recordingTimeFollowsTheClockUntilStopped() throws Exception {
		open();
		TextView time = (TextView) heli.findViewById(R.id.lw_helicopter_time);
		click(heli, R.id.lw_helicopter_video);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// 61 s of clock time shows as minutes:seconds, 01:01.
		stepUntil(() -> time.getText().toString().equals("01:01"));
		stepUntil(() -> !heli.handle.hasCallbacks(heli.runnable)); // the refresh's message is queued
		click(heli, R.id.lw_helicopter_video);
		assertFalse(heli.handle.hasMessages(0)); // and gone with it
	}

	@Test
	public void pauseClosesTheLinkUntilResume() throws Exception {
		open();
		// Read after opening: both pauses must end one below this count, so the registration made
		// on opening is dropped each time.
		int before = registered();
		wifi("LW_HELI");
		DatagramSocket socket = socket(heli, "wifi");
		click(heli, R.id.lw_helicopter_video);
		controller.pause();
		assertTrue(socket.isClosed());
		assertEquals(before - 1, registered());
		assertEquals(R.drawable.videodis, image(heli, R.id.lw_helicopter_video));
		controller.resume();
		wifi("LW_HELI");
		// After resume, a new socket exists and receives a six-byte control packet once the
		// network is reported again.
		assertEquals(6, packet(socket(heli, "wifi"), p -> true).length);
		controller.pause();
		assertEquals(before - 1, registered());
	}

	@Test
	public void leavingFreesThePortForTheNextScreen() throws Exception {
		// Three ways to leave: the first starts the list screen and the other two start the select
		// page.
		Runnable[] ways = { () -> click(heli, R.id.lw_helicopter_review),
				() -> click(heli, R.id.lw_helicopter_back), () -> back(heli) };
		String[] targets = { Lw_Select_ListActivity.class.getName(), Lw_Select_PageActivity.class.getName(),
				Lw_Select_PageActivity.class.getName() };
		for (int i = 0; i < ways.length; i++) {
			open();
			int before = registered();
			wifi("LW_HELI");
			DatagramSocket socket = socket(heli, "wifi");
			ways[i].run();
			assertTrue(heli.isFinishing());
			assertEquals(targets[i], next());
			// The test drives the lifecycle after finish itself; the socket and the registration
			// are checked only once destroy has run.
			controller.pause().stop().destroy(); // the host's part
			assertTrue(socket.isClosed());
			assertEquals(before - 1, registered());
		}
		Lw_Select_TankActivity tank = Robolectric.setupActivity(Lw_Select_TankActivity.class);
		wifi("LW_TANK");
		// The tank screen opened afterwards gets its 12-byte packet, so nothing left over from the
		// helicopter screen stands in its way.
		assertEquals(12, packet(socket(tank, "evtemex_manager"), p -> true).length);
		((EvteMex_Manager) field(tank, "evtemex_manager")).Socket_Close();
	}
}
