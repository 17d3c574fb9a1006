/*
 * Exercises the tank control screen under Robolectric. A Wi-Fi broadcast naming the toy's network
 * opens a UDP link, and the sticks view turns touches or tilt into byte 3 of the control packet.
 * Pause, resume and the leave buttons take down the link and a receiver. Private fields are
 * reached by reflection through Toy, and packets are read off the screen's own socket, since what
 * it sends comes back to it. Each test opens the screen through open() so that freePort can close
 * its socket afterwards.
 */
package com.Pritetix;

import static com.Pritetix.Toy.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.EvteMex.EvteMex_Manager;
import com.LorneLia.Lw_Rudder;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The tank screen, its sticks and its UDP control link; no camera runs here. */
@RunWith(RobolectricTestRunner.class)
public class TankTest {
	Lw_Select_TankActivity tank;

	Lw_Select_TankActivity open() {
		return tank = Robolectric.setupActivity(Lw_Select_TankActivity.class);
	}

	/**
	 * Closes the screen's socket after each test, so the next test can bind port 60034 again.
	 */
	@After
	public void freePort() throws Exception {
		((EvteMex_Manager) field(tank, "evtemex_manager")).Socket_Close();
	}

	/**
	 * Checks a 12-byte packet: the fixed head, byte 3 equal to fort, byte 4 the XOR of byte 2 and
	 * fort, and byte 11 the low byte of the sum of bytes 0 to 10. Summing signed bytes leaves the
	 * same low byte as summing unsigned ones. For fort 0xCA, byte 4 is 0x42 and
	 * 0x55+0xAA+0x88+0xCA+0x42+1 = 0x294, so byte 11 must be 0x94.
	 */
	static void checkPacket(byte[] p, int fort) {
		assertEquals(12, p.length);
		byte[] head = { 0x55, (byte) 0xAA, (byte) 0x88, (byte) fort, (byte) (0x88 ^ fort), 0, 1, 0, 0, 0, 0 };
		int sum = 0;
		for (int i = 0; i < 11; i++) {
			assertEquals("byte " + i, head[i], p[i]);
			sum += p[i];
		}
		assertEquals((byte) sum, p[11]);
	}

	@Test
	public void toyNetworkConnectsSendsPacketsAndDisconnectStops() throws Exception {
		open();
		View overlay = tank.findViewById(R.id.lw_state);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		wifi("LW_TOY");
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(R.drawable.wifisigle1, image(tank, R.id.lw_tank_wifisign));
		DatagramSocket socket = socket(tank, "evtemex_manager");
		// The link binds a fixed local port.
		assertEquals(60034, socket.getLocalPort());
		// The first packet after connecting must carry 0xCA in byte 3.
		checkPacket(packet(socket, p -> true), 0xCA);
		wifi("LW_TOY"); // told again: the link goes on
		click(tank, R.id.lw_wt_up);
		// Packets keep flowing, so some queued before the click still hold the old value; the
		// filter waits for the first one that has changed.
		checkPacket(packet(socket, p -> p[3] != (byte) 0xCA), 0x8A);
		click(tank, R.id.lw_wt_down);
		checkPacket(packet(socket, p -> p[3] != (byte) 0x8A), 0x4A);
		// The camera client was started; with no camera it says so and the screen goes on.
		until(() -> "无法连接上服务器!".equals(ShadowToast.getTextOfLatestToast()));

		// Losing the network shows the overlay again, resets the signal icon and closes the
		// socket.
		wifi(null);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(R.drawable.wifisigle0, image(tank, R.id.lw_tank_wifisign));
		assertTrue(socket.isClosed());
	}

	@Test
	public void otherNetworkDoesNotConnect() throws Exception {
		open();
		wifi("HOME");
		assertEquals(View.VISIBLE, tank.findViewById(R.id.lw_state).getVisibility());
		// A network with any other name leaves the manager without a socket.
		assertNull(socket(tank, "evtemex_manager"));
	}

	@Test
	public void sticksSetByte3AndRecentreOnLift() {
		open();
		Lw_Rudder sticks = (Lw_Rudder) tank.findViewById(R.id.lw_tank_rudder);
		// At 800x480 the left stick is centred at (165, 348) with 62 px of travel up and down,
		// the right one at (635, 348) with 58 px left and right.
		touch(sticks, MotionEvent.ACTION_DOWN, 165, 348);
		// The assertions expect up/down in the low nibble and left/right in the high one; each
		// nibble is 8 at rest, 8 plus the step when up or right, and the bare step when down or
		// left.
		assertEquals((byte) 0x88, sticks.byte3);
		touch(sticks, MotionEvent.ACTION_MOVE, 165, 286);
		assertEquals((byte) 0x8F, sticks.byte3); // full up: 8|7
		touch(sticks, MotionEvent.ACTION_MOVE, 165, 379);
		// 31 px of 62 gives 31*7/62 = 3.5, cut to step 3, so the low nibble is 3.
		assertEquals((byte) 0x83, sticks.byte3); // half down
		touch(sticks, MotionEvent.ACTION_UP, 165, 379);
		assertEquals((byte) 0x88, sticks.byte3);
		touch(sticks, MotionEvent.ACTION_DOWN, 693, 348);
		assertEquals((byte) 0xF8, sticks.byte3); // right edge: 128|7<<4
		touch(sticks, MotionEvent.ACTION_MOVE, 606, 348);
		// 635-606 = 29 px of 58 gives step 3 by the same rule, in the high nibble.
		assertEquals((byte) 0x38, sticks.byte3); // left, 3 of 7
		touch(sticks, MotionEvent.ACTION_UP, 606, 348);
		assertEquals((byte) 0x88, sticks.byte3);
		touch(sticks, MotionEvent.ACTION_DOWN, 400, 100); // outside both sticks
		assertEquals((byte) 0x88, sticks.byte3);
		touch(sticks, MotionEvent.ACTION_UP, 400, 100);

		// Fingers 0 and 1 on the left and right sticks; once 0 lifts, 1 still drives the right
		// stick outside its box.
		fingers(sticks, MotionEvent.ACTION_DOWN, new int[] { 0 }, 165, 348);
		// The second finger lands on the right stick while the first still holds the left.
		fingers(sticks, MotionEvent.ACTION_POINTER_2_DOWN, new int[] { 0, 1 }, 165, 348, 635, 348);
		fingers(sticks, MotionEvent.ACTION_POINTER_UP, new int[] { 0, 1 }, 165, 348, 635, 348);
		// Only finger 1 remains, at 58 px right of the right stick's centre, so it still gives the
		// full right step.
		fingers(sticks, MotionEvent.ACTION_MOVE, new int[] { 1 }, 693, 400);
		assertEquals((byte) 0xF8, sticks.byte3);
	}

	@Test
	@Config(qualifiers = "w1600dp-h960dp-land-mdpi")
	public void sticksScaleWithTheScreen() {
		open();
		Lw_Rudder sticks = (Lw_Rudder) tank.findViewById(R.id.lw_tank_rudder);
		// At 1600x960 everything doubles: the left stick is centred at (330, 696), 124 px of travel.
		touch(sticks, MotionEvent.ACTION_DOWN, 330, 696);
		// At this size 124 px up is the full travel, step 7.
		touch(sticks, MotionEvent.ACTION_MOVE, 330, 572);
		assertEquals((byte) 0x8F, sticks.byte3);
		// The helicopter's right stick: centre (1280, 696), radius 116 px.
		sticks = (Lw_Rudder) Robolectric.setupActivity(Lw_Select_HelicopterActivity.class)
				.findViewById(R.id.lw_helicopter_rudder);
		// The helicopter stick's assertions read leftvalue and upvalue, here for a touch 60 px
		// right of and 36 px above its centre.
		touch(sticks, MotionEvent.ACTION_DOWN, 1340, 660);
		assertEquals(193, sticks.leftvalue);
		assertEquals(10, sticks.upvalue);
	}

	@Test
	public void gravityDrivesSticksFromTiltUntilTurnedOff() {
		// The accelerometer is added to the shadow manager before the screen opens, so the screen
		// has a sensor to listen to.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		open();
		Lw_Rudder sticks = (Lw_Rudder) tank.findViewById(R.id.lw_tank_rudder);
		// Switching gravity on changes the icon and hands byte 3 to the sensor.
		click(tank, R.id.lw_tank_gra);
		assertEquals(R.drawable.gravityen, image(tank, R.id.lw_tank_gra));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { -10, 10, 0 }).build());
		assertEquals((byte) 0xFF, sticks.byte3); // tilted fully forward and right
		touch(sticks, MotionEvent.ACTION_UP, 0, 0);
		touch(sticks, MotionEvent.ACTION_DOWN, 165, 348);
		assertEquals((byte) 0xFF, sticks.byte3); // touch is ignored while tilt drives

		// Once gravity is off, an opposite tilt is ignored, and byte 3 keeps its last tilt value
		// until a touch lift recentres it.
		click(tank, R.id.lw_tank_gra);
		assertEquals(R.drawable.gravitydis, image(tank, R.id.lw_tank_gra));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 10, -10, 0 }).build());
		assertEquals((byte) 0xFF, sticks.byte3);
		touch(sticks, MotionEvent.ACTION_UP, 0, 0);
		assertEquals((byte) 0x88, sticks.byte3);
	}

	@Test
	public void pauseEndsRecordingAndLinkUntilResume() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// buildActivity keeps the controller, so the test drives pause, resume and destroy itself.
		ActivityController<Lw_Select_TankActivity> screen = Robolectric.buildActivity(Lw_Select_TankActivity.class)
				.setup();
		tank = screen.get();
		// Counted after setup: pause must drop one receiver, and destroy must not drop another.
		int before = registered();
		wifi("LW_TOY");
		DatagramSocket socket = socket(tank, "evtemex_manager");
		// Starts recording, so pausing must finish the file.
		click(tank, R.id.lw_tank_video);
		screen.pause();
		assertTrue(socket.isClosed());
		assertEquals(before - 1, registered());
		assertEquals(R.drawable.videodis, image(tank, R.id.lw_tank_video));
		File avi = new File(Environment.getExternalStorageDirectory(), "music/Media_1.avi");
		// An AVI file is complete only once its idx1 index chunk has been written.
		assertTrue(new String(Files.readAllBytes(avi.toPath())).contains("idx1")); // completed
		screen.resume();
		wifi("LW_TOY");
		// Resume must allow a fresh link: a new socket is made and the first packet is sent again.
		checkPacket(packet(socket(tank, "evtemex_manager"), p -> true), 0xCA);
		click(tank, R.id.lw_tank_back);
		screen.pause().stop().destroy();
		assertEquals(before - 1, registered());
		// After destroy the screen must no longer be a sensor listener.
		assertFalse(shadowOf(sensors).hasListener(tank));
	}

	@Test
	public void buttonsToggleTurnAndLeave() throws Exception {
		open();
		// The ring and on/off buttons each change their icon on one press and restore it on the
		// next.
		click(tank, R.id.lw_tank_ring);
		assertEquals(R.drawable.voice, image(tank, R.id.lw_tank_ring));
		click(tank, R.id.lw_tank_ring);
		assertEquals(R.drawable.voice_lighting, image(tank, R.id.lw_tank_ring));
		click(tank, R.id.lw_tank_on);
		assertEquals(R.drawable.off_icon, image(tank, R.id.lw_tank_on));
		click(tank, R.id.lw_tank_on);
		assertEquals(R.drawable.on_icon, image(tank, R.id.lw_tank_on));
		click(tank, R.id.lw_tank_turnround);
		// Two presses must give the two landscape orientations in either order: the sums match and
		// the values differ.
		int turned = tank.getRequestedOrientation();
		click(tank, R.id.lw_tank_turnround);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				turned + tank.getRequestedOrientation());
		assertNotEquals(turned, tank.getRequestedOrientation());

		// Each way of leaving must close the link, drop one receiver, finish the screen and start
		// its target.
		int before = registered();
		Runnable[] ways = { () -> click(tank, R.id.lw_tank_review), () -> click(tank, R.id.lw_tank_back),
				() -> back(tank) };
		String[] targets = { Lw_Select_ListActivity.class.getName(), Lw_Select_PageActivity.class.getName(),
				Lw_Select_PageActivity.class.getName() };
		for (int i = 0; i < ways.length; i++) {
			if (i > 0) {
				// Each round opens a new screen, so the previous screen's socket is closed first
				// to free the port; the @After step closes the last one.
				freePort();
				open();
			}
			wifi("LW_TOY");
			DatagramSocket socket = socket(tank, "evtemex_manager");
			ways[i].run();
			assertTrue(socket.isClosed());
			assertEquals(before - 1, registered());
			assertTrue(tank.isFinishing());
			assertEquals(targets[i], next());
		}
	}
}
