/*
 * Sends a GET to the given URL and returns the whole response body decoded as UTF-8, read in 4 KB
 * chunks; the connection is disconnected whether reading succeeds or throws.
 */
package com.ralmerex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the camera's command interface.
 */
public class HttpRequest {
	public String doGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				body.write(buf, 0, n);
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
