/*
 * Robolectric tests that start a separate Java process from the program in stubs/, given two
 * generated JPEG frames, and check the tank screen and the client class against it. Everything the
 * process prints is collected in said; the tests read it both to wait until the process is ready
 * and to see which commands arrived. The bytes of each frame are kept in frames, so saved photos
 * and recorded video can be compared byte for byte. After each test, the tank screen's manager
 * socket is closed, so the next test starts without it.
 */
package com.Pritetix;

import static com.Pritetix.Toy.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvteMex.EvteMex_Manager;
import com.ralmerex.client;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Live video, photo, recording and camera commands, against the camera stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Shared by all tests; started once in startCamera and destroyed in stopCamera.
	 */
	static Process camera;
	/**
	 * Synchronized because the reader thread appends while the tests read; the tests stream over a
	 * List.copyOf snapshot instead of the live list.
	 */
	static final List<String> said = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Index 0 holds the 320-wide frame and index 1 the 160-wide one, in the order they are passed
	 * to the process.
	 */
	static final List<byte[]> frames = new ArrayList<byte[]>();
	Lw_Select_TankActivity tank;

	@BeforeClass
	public static void startCamera() throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "stubs/CameraStandIn.java"));
		// With size*3/4 the frames are 320x240 and 160x120, so their widths differ and shownWidth
		// can tell them apart.
		for (int size : new int[] { 320, 160 }) {
			File jpeg = File.createTempFile("frame", ".jpg");
			jpeg.deleteOnExit();
			ImageIO.write(new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			frames.add(Files.readAllBytes(jpeg.toPath()));
			command.add(jpeg.getPath());
		}
		// Errors are merged into the output, so a failed start shows up in the readiness
		// assertion's message.
		camera = new ProcessBuilder(command).redirectErrorStream(true).start();
		new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(camera.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;)
					said.add(line);
			} catch (Exception e) {
			}
		}).start();
		// Polls up to 300 times at 50 ms each, about 15 s in all, for the readiness line.
		for (int i = 0; i < 300 && !said.contains("listening on 80"); i++)
			Thread.sleep(50);
		assertTrue(said.toString(), said.contains("listening on 80"));
	}

	@AfterClass
	public static void stopCamera() {
		camera.destroy();
	}

	@After
	public void freePort() throws Exception {
		// Only tests that opened the tank screen have a manager to close.
		if (tank != null)
			((EvteMex_Manager) field(tank, "evtemex_manager")).Socket_Close();
	}

	void connect() throws Exception {
		tank = Robolectric.setupActivity(Lw_Select_TankActivity.class);
		wifi("LW_TANK");
	}

	int shownWidth() {
		Drawable d = ((ImageView) tank.findViewById(R.id.lw_tank_bg)).getDrawable();
		// Gives 0 when the view holds no bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	static File music(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/music/", name);
	}

	boolean isFrame(File f) throws Exception {
		if (!f.exists() || f.length() == 0)
			return false;
		byte[] data = Files.readAllBytes(f.toPath());
		return Arrays.equals(frames.get(0), data) || Arrays.equals(frames.get(1), data);
	}

	@Test
	public void liveVideoShowsFramesUntilTheScreenIsLeft() throws Exception {
		connect();
		// The two frames take turns, so seeing 320, then 160, then 320 again shows that frames
		// keep arriving after the second wifi call.
		until(() -> shownWidth() == 320);
		wifi("LW_TANK"); // told again: the video goes on
		until(() -> shownWidth() == 160);
		until(() -> shownWidth() == 320);
		click(tank, R.id.lw_tank_back);
		assertEquals(R.drawable.defaultremoteback, image(tank, R.id.lw_tank_bg));
	}

	@Test
	public void photoSavesTheNextFrameUnderTheFirstFreeNumber() throws Exception {
		connect();
		click(tank, R.id.lw_tank_photo);
		until(() -> { try { return isFrame(music("IMG_1.png")); } catch (Exception e) { return false; } });
		// IMG_1.png now exists, so the second photo must go to IMG_2.png.
		click(tank, R.id.lw_tank_photo);
		until(() -> { try { return isFrame(music("IMG_2.png")); } catch (Exception e) { return false; } });
	}

	@Test
	public void videoRecordsEveryFrameIntoAnMjpegAvi() throws Exception {
		connect();
		TextView time = (TextView) tank.findViewById(R.id.lw_tank_time);
		click(tank, R.id.lw_tank_video);
		assertEquals(R.drawable.videoen, image(tank, R.id.lw_tank_video));
		assertEquals(View.VISIBLE, time.getVisibility());
		Thread.sleep(1600); // the stream's own thread records the frames
		// The label shows the clock's time since the start. Its refresh keeps the main looper busy,
		// so that runs a task at a time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1600));
		stepUntil(() -> time.getText().toString().equals("00:01"));
		stepUntil(() -> !tank.handle.hasCallbacks(tank.runnable)); // the refresh's message is queued
		click(tank, R.id.lw_tank_video);
		assertFalse(tank.handle.hasMessages(0)); // and gone with it
		assertEquals(R.drawable.videodis, image(tank, R.id.lw_tank_video));
		assertEquals(View.GONE, time.getVisibility());

		ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(music("Media_1.avi").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", fourcc(avi, 0));
		// The RIFF size field counts everything after the 8 bytes of the RIFF id and the size
		// field itself.
		assertEquals(avi.limit() - 8, avi.getInt(4));
		assertEquals("AVI ", fourcc(avi, 8));
		// Following the standard AVI layout, offset 48 is the main header's total frame count and
		// offset 112 is the video stream header's handler code.
		assertEquals("MJPG", fourcc(avi, 112));
		int count = avi.getInt(48);
		assertTrue(count >= 5); // 5 frames a second for about 1.6 s
		assertEquals("movi", fourcc(avi, 220));
		// The movi list size counts from the movi id at 220, so adding it lands on idx1.
		int idx = 220 + avi.getInt(216);
		assertEquals("idx1", fourcc(avi, idx));
		assertEquals(count * 16, avi.getInt(idx + 4));
		for (int i = 0; i < count; i++) {
			// Each idx1 entry is 16 bytes: id, flags, offset and size. Offsets count from the movi
			// id at 220, so a chunk's id sits at 220 plus its offset, and its data starts 8 bytes
			// later.
			int at = 220 + avi.getInt(idx + 8 + i * 16 + 8), size = avi.getInt(idx + 8 + i * 16 + 12);
			assertEquals("00dc", fourcc(avi, at));
			byte[] frame = Arrays.copyOfRange(avi.array(), at + 8, at + 8 + size);
			assertTrue(Arrays.equals(frames.get(0), frame) || Arrays.equals(frames.get(1), frame));
		}
	}

	@Test
	public void recordingWithoutItsFileRecordsNothing() throws Exception {
		client show = new client(RuntimeEnvironment.getApplication(),
				new ImageView(RuntimeEnvironment.getApplication()));
		// A plain file named music takes the place of the folder, so no recording file can be made
		// under it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "music").createNewFile()); // no folder
		show.Lw_Recording_Start();
		assertEquals(false, field(show, "video_flag"));
	}

	static String fourcc(ByteBuffer b, int at) {
		return new String(b.array(), at, 4);
	}

	@Test
	public void commandAsksThePidOnceThenSendsWithIt() throws Exception {
		client show = new client(RuntimeEnvironment.getApplication(),
				new ImageView(RuntimeEnvironment.getApplication()));
		show.Start();
		show.SendCmd("up");
		until(() -> List.copyOf(said).stream().anyMatch(l -> l.startsWith("command cmd=up&pid=")));
		show.SendCmd("down");
		until(() -> List.copyOf(said).stream().anyMatch(l -> l.startsWith("command cmd=down&pid=")));
		// The camera process answers the pid request with its own process id, so both commands
		// must carry that value.
		String pid = String.valueOf(camera.pid());
		assertTrue(said.contains("command cmd=up&pid=" + pid));
		assertTrue(said.contains("command cmd=down&pid=" + pid));
		// The pid request appears exactly once across both commands, so the reply is reused.
		assertEquals(1, List.copyOf(said).stream().filter(l -> l.equals("command cmd=p")).count());
		show.Stop();
	}
}
