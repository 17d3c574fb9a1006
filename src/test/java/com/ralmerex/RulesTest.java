/*
 * Checks helpers that the control and camera code use, with no Android screen involved. Util's
 * stick arithmetic is checked with worked values. StreamSplit is fed a multipart stream through a
 * reader that returns few bytes per read. client's photo and video names are checked against a
 * temporary folder.
 */
package com.ralmerex;

import static org.junit.Assert.*;

import android.graphics.Point;

import com.LorneLia.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/** The rules the jobs rest on: stick scaling, stream splitting and file numbering. */
public class RulesTest {

	@Test
	public void stickScalingAtCentreEdgeAndBeyond() {
		Util util = new Util();
		// GetUpDown(position, travel, centre, max): 62 px either side of 348 is full travel, so
		// both 286 and 410 give 7.
		assertEquals(0, util.GetUpDown(348, 62, 348, 7));
		assertEquals(7, util.GetUpDown(286, 62, 348, 7));
		assertEquals(7, util.GetUpDown(410, 62, 348, 7));
		// 635-606 = 29 px of 58 is 3.5 steps, cut to 3.
		assertEquals(3, util.GetLR(606, 58, 635, 7));
		assertEquals(255, util.GetUpDown(0, 214, 408, 255)); // beyond the travel stays at max
		assertEquals(5.0, util.Length(3, 4, 0, 0), 1e-9);
		// (740, 448) lies 141.4 px from (640, 348); scaling the 100 px offset down to the 58 px
		// radius gives 41, so the point lands at (681, 389).
		Point p = util.UpdatePoint(740, 448, 640, 348, 58); // pulled back onto the circle
		assertEquals(681, p.x);
		assertEquals(389, p.y);
	}

	/** Hands out at most three bytes a read, so parts arrive split. */
	static DataInputStream trickle(String s) {
		return new DataInputStream(new FilterInputStream(new ByteArrayInputStream(s.getBytes())) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Only the array read is capped, which makes headers and boundaries span several
				// reads.
				return super.read(b, off, Math.min(len, 3));
			}
		});
	}

	@Test
	public void streamSplitSkipsPreambleReadsSplitPartsAndEnds() throws Exception {
		StreamSplit split = new StreamSplit(trickle("HTTP/1.0 200 OK\r\n"
				+ "Content-Type: multipart/x-mixed-replace;boundary=b\r\n\r\n"
				+ "preamble\r\n--b\r\nContent-Type: image/jpeg\r\n\r\nfirst\npart\r\n--b\r\n"
				+ "Content-Type: image/jpeg\r\n\r\nsecond\r\n--b--\r\n"));
		Hashtable<String, String> head = split.readHeaders();
		assertEquals(1, head.size());
		// Header names come back lower-cased.
		assertEquals("multipart/x-mixed-replace;boundary=b", head.get("content-type"));
		split.skipToBoundary("--b");
		assertEquals("image/jpeg", split.readHeaders().get("content-type"));
		// The CRLF before the boundary is dropped, while a bare newline inside the part is kept.
		assertEquals("first\npart", new String(split.readToBoundary("--b")));
		split.readHeaders();
		assertEquals("second", new String(split.readToBoundary("--b")));
		assertFalse(split.isAtStreamEnd());
		// After the closing --b-- no headers remain and the stream counts as ended; a further read
		// gives an empty array.
		assertTrue(split.readHeaders().isEmpty());
		assertTrue(split.isAtStreamEnd());
		assertEquals(0, split.readToBoundary("--b").length);
	}

	@Test
	public void photosAndVideosTakeTheFirstFreeNumber() throws Exception {
		File root = Files.createTempDirectory("sd").toFile();
		File music = new File(root, "music");
		music.mkdirs();
		client c = new client(null, null);
		assertEquals("IMG_1.png", c.Lw_Get_Photo(root.getPath()));
		new File(music, "IMG_1.png").createNewFile();
		new File(music, "IMG_3.png").createNewFile();
		// Names come back without the folder; the gap at 2 is taken even though 3 already exists.
		assertEquals("IMG_2.png", c.Lw_Get_Photo(root.getPath()));
		new File(music, "Media_1.avi").createNewFile();
		assertEquals("Media_2.avi", c.Lw_Get_Video(root.getPath()));
	}
}
