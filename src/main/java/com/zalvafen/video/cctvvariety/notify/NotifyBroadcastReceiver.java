/*
 * Handles each broadcast it receives, including the repeating alarm set in NotifyHandler.setAlarm;
 * with a network it starts a NotifyFetchThread paired with a NotifyHandler created here, on the
 * receiver's thread, so that thread handles the replies; without a network the tick is skipped.
 */
package com.zalvafen.video.cctvvariety.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.ConnectionHelper;

public class NotifyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.log("NotifyBroadcastReceiver", "onReceive " + intent.getAction());
		if (ConnectionHelper.getInstance(context).isNetworkAvailable()) {
			// 有网络的时候请求通知.
			Thread thread = new NotifyFetchThread(context,new NotifyHandler(
					context));
			thread.start();
		}

	}
}
