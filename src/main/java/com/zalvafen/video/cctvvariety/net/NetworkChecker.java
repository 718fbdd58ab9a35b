/*
 * Names how the device reaches the network, based on ConnectionHelper's active network.
 */
package com.zalvafen.video.cctvvariety.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接入方式的判断: WIFI, 或移动网络的接入点名称(如CTWAP, CTNET).
 */
public final class NetworkChecker {
	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	/** 接入方式，无网络时为"" */
	public String getAccessType() {
		// Goes through the shared ConnectionHelper, so the context given here matters only if that
		// helper does not exist yet.
		NetworkInfo info = ConnectionHelper.getInstance(context).getNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String apn = info.getExtraInfo();
		// A mobile network is named by its APN, upper-cased so that "ctwap" still matches CTWAP.
		// Null extra info gives "".
		return apn == null ? "" : apn.toUpperCase();
	}

	/** CTWAP接入时经HttpClient下载 */
	public boolean shouldUseHttpClient() {
		return "CTWAP".equals(getAccessType());
	}

	public boolean isConnected() {
		return ConnectionHelper.getInstance(context).isNetworkAvailable();
	}
}
