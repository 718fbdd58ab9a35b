/*
 * Builds a login request, posts it and reads its XML answer. getHeaders gathers device, network
 * and client values into a map. sendRequest posts that map's entries as UTF-8 form fields and
 * wraps the outcome in a ResponseHolder. parseHeaders turns a 200 response body into a result map
 * through LoginResultParser. getHeaders also consumes the shared AppConfig.lastUrl and clears it,
 * so a second call sends an empty LoginType unless that value is set again.
 */
package com.zalvafen.video.cctvvariety.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.LoginResultParser;
import com.zalvafen.video.cctvvariety.common.ResponseHolder;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.network.api.HeaderSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class LoginConnector implements HeaderSource {

	/**
	 * Log tag shared by every log line in this class.
	 */
	private final String tag = "LoginConnector";

	/**
	 * Source of system services, resources, preferences and network type for both sendRequest and
	 * getHeaders.
	 */
	@SuppressWarnings("unused")
	private Context context;

	public LoginConnector(Context context) {

		this.context = context;
	}

	/**
	 * Although the map is called headers, its entries travel as form fields in the POST body, not
	 * as HTTP headers. Any response that arrives is returned with its status code, whatever that
	 * code is. On an exception the holder's response is null.
	 */
	@Override
	public ResponseHolder sendRequest(String url, final Map headers) {

		ResponseHolder responseHolder = new ResponseHolder();

		// DefaultHttpClient keeps this params object, so the 12000 ms limits set after
		// construction still apply. They cover connecting, waiting on a socket read and waiting
		// for a pooled connection.
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
		HttpConnectionParams.setSoTimeout(httpParameters, 12000);
		ConnManagerParams.setTimeout(httpParameters, 12000);
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpPost httpRequest = new HttpPost(url);

		NetworkChecker ct_checker = new NetworkChecker(context);
		String accessType = ct_checker.getAccessType();
		// On a network reported as CTWAP the request is routed through the fixed proxy on port 80;
		// other access types connect directly.
		if ("CTWAP".equals(accessType)) {
			HttpHost proxy = new HttpHost("10.0.0.200", 80);
			httpClient.getParams().setParameter(
					ConnRouteParams.DEFAULT_PROXY, proxy);
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null map yields an empty form body. Keys and values are cast to String, so a
		// non-string entry throws ClassCastException here, outside the try, and reaches the
		// caller.
		if (headers != null) {
			Set entry = headers.entrySet();

			Iterator iterator = entry.iterator();
			while (iterator.hasNext()) {
				Map.Entry header_pair = (Map.Entry) iterator.next();
				String header_key = (String) header_pair.getKey();
				String header_value = (String) header_pair.getValue();
				Logger.log(tag,
						"request -- " + header_key + ":" + header_value);
				params.add(new BasicNameValuePair(header_key, header_value));
			}
		}
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			responseHolder.setStatusCode(httpResponse.getStatusLine()
					.getStatusCode());
			responseHolder.setResponse(httpResponse);
			// The status is stored beside the response so the caller can tell a 200 from an error
			// answer before reading the entity.
			return responseHolder;

		} catch (UnsupportedEncodingException e) {
			// Each failure path records only the exception message, in the url field, then falls
			// through to return a null response.
			responseHolder.setUrl(e.getMessage());
		} catch (ClientProtocolException e) {
			responseHolder.setUrl(e.getMessage());
		} catch (Exception e) {
			responseHolder.setUrl(e.getMessage());
		}

		responseHolder.setResponse(null);
		return responseHolder;
	}

	/**
	 * Builds the values sendRequest posts. The external set is copied first, so any later put with
	 * the same key replaces it. Screen size is written as width*height, e.g. 480*800.
	 */
	@Override
	public Map getHeaders() {

		Map headers = new HashMap();

		headers.putAll(Utility.getExternalHeader(context));

		headers.put("Action", AppConfig.loginAction);

		String headerValue;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// resolution
		headerValue = Utility.getScreenWidth(context) + "*"
				+ Utility.getScreenHeight(context);
		headers.put("Resolution", headerValue);
		Logger.log(tag, "Resolution:" + headerValue);

		// IMSIID
		headerValue = tm.getSubscriberId();
		// When the telephony service gives no IMSI, the literal text "null" is stored, so the
		// entry stays a string and passes the cast in sendRequest.
		if (headerValue == null) {
			headerValue = "null";
		}
		headers.put("IMSIID", headerValue);
		Logger.log(tag, "IMSIID:" + headerValue);

		// IMEIID
		headerValue = tm.getDeviceId();
		// Same fallback as for IMSI when no device id is available.
		if (headerValue == null) {
			headerValue = "null";
		}
		headers.put("IMEIID", headerValue);
		Logger.log(tag, "IMEIID: " + headerValue);

		// TerminalType
		headerValue = android.os.Build.MODEL;
		if (headerValue.equals("GT-P1000")) {
		}

		headers.put("TerminalType", headerValue);
		Logger.log(tag, "TerminalType:" + headerValue);

		// ClientType
		headerValue = context.getResources().getString(R.string.user_agent);
		headers.put("ClientType", headerValue);
		Logger.log(tag, "ClientType:" + headerValue);

		// ClientVersion
		headerValue = Utility.getVersionName(context);
		headers.put("ClientVersion", headerValue);
		Logger.log(tag, "ClientVersion:" + headerValue);

		// ConfigVersion
		SharedPreferences sp = context.getSharedPreferences("ConfigVersion", Context.MODE_PRIVATE);
		headerValue = sp.getString("ConfigVersion", "1.0.1.0");
		headers.put("ConfigVersion", headerValue);
		Logger.log(tag, "ConfigVersion:" + headerValue);

		// OS
		headerValue = "Android " + android.os.Build.VERSION.RELEASE;
		headers.put("OS", headerValue);
		Logger.log(tag, "OS:" + headerValue);

		// AccessType
		NetworkChecker ct_checker = new NetworkChecker(context);
		// Read afresh here, as sendRequest does for its proxy choice, so each sees the network
		// type at its own call time.
		headerValue = ct_checker.getAccessType();

		headers.put("AccessType", headerValue);
		Logger.log(tag, "AccessType:" + headerValue);

		// LoginType
		headerValue = AppConfig.lastUrl;
		headers.put("LoginType", headerValue);
		Logger.log(tag, "LoginType:" + headerValue);
		AppConfig.lastUrl = "";

		return headers;
	}

	/** 依照response的结果来设置头 */
	@Override
	public Map parseHeaders(HttpResponse response) {

		// Stays null for a null response, for any status other than 200, and for a failure before
		// the parser returns its results.
		Map resultMap = null;

		if (response != null) {
			int state = response.getStatusLine().getStatusCode();
			if (state == 200) {
				try {
					// *************xml方式
					InputStream instream = response.getEntity().getContent();

					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// keep external entities out of the server's answer
					try {
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// parser without these features
					}
					// The handler collects values while the reader walks the stream; getResults is
					// read only after parse returns, once the whole document has been seen.
					LoginResultParser loginResultParser = new LoginResultParser();
					reader.setContentHandler(loginResultParser);
					reader.parse(new InputSource(instream));

					resultMap = loginResultParser.getResults();
					// This loop only logs. Values are cast to String, so a non-string value ends
					// in a ClassCastException that none of the catches below handles.
					Set entry = resultMap.entrySet();
					Iterator iterator = entry.iterator();
					while (iterator.hasNext()) {
						Map.Entry header_pair = (Map.Entry) iterator.next();
						String header_key = (String) header_pair.getKey();
						String header_value = (String) header_pair.getValue();
						Logger.log(tag,
								"\u67e5\u770b\u767b\u5f55\u89e3\u6790\u6570\u636e result -- " + header_key + ":"
										+ header_value);
					}

				} catch (NullPointerException e) {
					// Each caught failure is printed and swallowed. resultMap keeps its current
					// value: null unless getResults had already returned.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					Logger.log(tag,
							"postLoginResult ->SAXException :"
									+ e.getMessage());
					e.printStackTrace();
				}

			}
		}

		return resultMap;
	}

}
