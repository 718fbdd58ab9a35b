/*
 * Posts name-value pairs as a UTF-8 form body through a new HTTP client and returns the response
 * body stream only for status 200; any other status, a missing response or a logged exception
 * gives null.
 */
package com.zalvafen.video.cctvvariety.net;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import com.zalvafen.video.cctvvariety.log.Logger;

public final class HttpsPoster {
	
	public static InputStream postForm(String url, List<NameValuePair> pairs) {
		Logger.log("Https", url);
		InputStream ins = null;
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

			HttpClient httpClient = new DefaultHttpClient(); // 创建HttpClient实例
			HttpResponse response = httpClient.execute(request);
			// Only the stream is handed back, so a null result can't tell a failed connection from
			// a non-200 answer.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				ins = response.getEntity().getContent();
			}
		} catch (Exception e) {
			Logger.log("Https", "post " + e.toString());
		}
		return ins;
	}

}
