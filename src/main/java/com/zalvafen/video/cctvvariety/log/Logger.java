/*
 * Static shortcuts that send a tag and message to android.util.Log at fixed levels.
 */
package com.zalvafen.video.cctvvariety.log;

import android.util.Log;

/**
 * 日志输出，转到android.util.Log；msg为null时输出"null"。
 */
public final class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Writes exactly what debug writes.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Writes at verbose level, below debug, so it is the first level a log filter drops.
	 */
	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
