package com.zalvafen.video.cctvvariety.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.ConnectionHelper;
import com.zalvafen.video.cctvvariety.net.NetworkChecker;

public class DconnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info("DataStateReceiver", "onReceive intent Action = "
				+ intent.getAction());

		ConnectionHelper connectionHelper = ConnectionHelper.getInstance(context);
		if (connectionHelper.isNetworkAvailable()) {
			Logger.info("DataStateReceiver", "onReceive NETAPN type = "
					+ new NetworkChecker(context).getAccessType() + " STATE = "
					+ connectionHelper.getNetworkInfo().getState().toString());
		}
	}

}
