/*
 * Decides whether an upload reply means success.
 */
package com.talrabex.sdk.util;

import org.json.JSONObject;

public final class ResponseUtil {

	/** The upload server answers {"result":"success", ...} once it has stored a report. */
	public static boolean isSuccess(String response) {
		if (response == null) {
			return false;
		}
		try {
			// optString gives "" for a missing key, and malformed JSON throws, so both count as
			// failure.
			return "success".equals(new JSONObject(response).optString("result"));
		} catch (Exception e) {
			return false;
		}
	}
}
