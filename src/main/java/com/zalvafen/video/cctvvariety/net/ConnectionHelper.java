/*
 * Process-wide holder of the application context for network-state queries, also used by
 * NetworkChecker.
 */
package com.zalvafen.video.cctvvariety.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络连接的状态.
 */
public final class ConnectionHelper {
	public static ConnectionHelper instance;
	private Context context;

	private ConnectionHelper(Context context) {
		this.context = context;
	}

	/**
	 * Not synchronized, and the first caller's application context is kept for the whole process.
	 * Storing the application context rather than the caller's avoids holding an Activity.
	 */
	public static ConnectionHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** 当前活动的网络，没有时为null */
	public NetworkInfo getNetworkInfo() {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getNetworkInfo();
		// Requires a connected network, not one that is still connecting.
		return info != null && info.isConnected();
	}
}
