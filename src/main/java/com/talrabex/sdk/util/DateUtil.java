/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package com.talrabex.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	public static String format(Date date) {
		// A fresh formatter is built on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
