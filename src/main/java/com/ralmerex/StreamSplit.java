package com.ralmerex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Splits a multipart (MJPEG) HTTP stream into header blocks and parts.
 */
public class StreamSplit {
	private DataInputStream in;
	private boolean streamEnd = false;

	public StreamSplit(DataInputStream in) {
		this.in = in;
	}

	/**
	 * Reads one raw line, its line break included; null at the end of the stream.
	 */
	private byte[] readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			line.write(b);
			if (b == '\n')
				return line.toByteArray();
		}
		streamEnd = true;
		return line.size() == 0 ? null : line.toByteArray();
	}

	private static String text(byte[] line) {
		return new String(line, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
	}

	/**
	 * One header block up to its blank line, names in lower case; lines without a colon (such as
	 * the HTTP status line) are left out.
	 */
	public Hashtable<String, String> readHeaders() throws IOException {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		boolean started = false;
		byte[] raw;
		while ((raw = readLine()) != null) {
			String line = text(raw);
			if (line.length() == 0) {
				if (started)
					break;
				continue;
			}
			started = true;
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toLowerCase(),
						line.substring(colon + 1).trim());
		}
		return headers;
	}

	public boolean isAtStreamEnd() {
		return streamEnd;
	}

	/**
	 * Reads past the next boundary line.
	 */
	public void skipToBoundary(String boundary) throws IOException {
		readToBoundary(boundary);
	}

	/**
	 * The bytes up to the next boundary line, without the line break before it; the boundary line
	 * is consumed. Empty at the end of the stream.
	 */
	public byte[] readToBoundary(String boundary) throws IOException {
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		byte[] raw;
		while ((raw = readLine()) != null) {
			if (text(raw).startsWith(boundary)) {
				byte[] data = part.toByteArray();
				int n = data.length;
				if (n > 0 && data[n - 1] == '\n') n--;
				if (n > 0 && data[n - 1] == '\r') n--;
				return java.util.Arrays.copyOf(data, n);
			}
			part.write(raw);
		}
		return part.toByteArray();
	}
}
