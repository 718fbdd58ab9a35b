/*
 * Turns the current session and three record lists into one JSON object with the keys session,
 * traffic, pages and events. It then gzips the UTF-8 text of that object for HttpSender.post. The
 * session comes from the shared StatService.session rather than a parameter, so it must be set
 * before build runs. Any failure makes build return null rather than a partial body, for example a
 * list element of the wrong type.
 */
package com.talrabex.sdk.util;

import com.talrabex.report.StatService;
import com.talrabex.sdk.model.EventRecord;
import com.talrabex.sdk.model.PageRecord;
import com.talrabex.sdk.model.SessionInfo;
import com.talrabex.sdk.model.TrafficRecord;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one upload body: a JSON report of the session and the three record lists, gzipped.
 */
public final class ReportBuilder {

	/**
	 * The lists are raw and each element is cast. A null list gives an empty array, so the three
	 * array keys are always present.
	 */
	public static byte[] build(List traffic, List pages, List events) {
		try {
			JSONObject report = new JSONObject();
			SessionInfo session = StatService.session;
			// Without a session the key is left out entirely.
			if (session != null) {
				JSONObject json = new JSONObject();
				json.put("sdkType", session.sdkType);
				json.put("imsi", session.imsi);
				json.put("deviceId", session.deviceId);
				json.put("model", session.model);
				json.put("osVersion", session.osVersion);
				json.put("appSign", session.appSign);
				json.put("resolution", session.resolution);
				report.put("session", json);
			}
			JSONArray array = new JSONArray();
			for (int i = 0; traffic != null && i < traffic.size(); i++) {
				TrafficRecord record = (TrafficRecord) traffic.get(i);
				array.put(new JSONObject().put("startTime", record.startTime).put("endTime", record.endTime)
						.put("network", record.network).put("received", record.received).put("sent", record.sent));
			}
			report.put("traffic", array);
			array = new JSONArray();
			for (int i = 0; pages != null && i < pages.size(); i++) {
				PageRecord record = (PageRecord) pages.get(i);
				array.put(new JSONObject().put("name", record.name).put("startTime", record.startTime)
						.put("endTime", record.endTime));
			}
			report.put("pages", array);
			array = new JSONArray();
			for (int i = 0; events != null && i < events.size(); i++) {
				EventRecord record = (EventRecord) events.get(i);
				array.put(new JSONObject().put("time", record.time).put("eventId", record.eventId)
						.put("label", record.label).put("detail", record.detail));
			}
			report.put("events", array);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(report.toString().getBytes("UTF-8"));
			// Closing writes the gzip trailer; reading the bytes before this would give a
			// truncated stream.
			gzip.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
