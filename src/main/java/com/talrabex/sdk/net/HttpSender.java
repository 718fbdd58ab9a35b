/*
 * Posts one report body over HTTP and hands the reply text back for the caller to judge.
 */
package com.talrabex.sdk.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpSender {

	/** Posts a gzipped report; returns the reply body, or null on any failure. */
	public static String post(Context context, String url, byte[] body) {
		// A null body, which ReportBuilder.build returns on failure, is refused before any
		// connection opens.
		if (body == null) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait up to 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			// The body is written as given. This header only declares it gzipped, so it must
			// already be compressed.
			conn.setRequestProperty("Content-Encoding", "gzip");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int len; (len = in.read(buf)) != -1;) {
				reply.write(buf, 0, len);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server states.
			return reply.toString("UTF-8");
		} catch (Throwable e) {
			return null;
		}
	}
}
