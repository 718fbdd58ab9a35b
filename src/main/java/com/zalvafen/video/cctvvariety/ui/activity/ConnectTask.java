/*
 * Starts the login request when ConnectionHelper reports that a network is available, passing the
 * loginUrl string resource to the activity's loginRequest. Without a network it makes no request
 * and only sends message 101 to the activity's handler.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.ConnectionHelper;

/**
 * 连接任务
 */
final class ConnectTask implements Runnable {
    final LoadingActivity activity;

    ConnectTask(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public final void run() {
        Logger.debug("LoadingActivity", "connect run");
        if (ConnectionHelper.getInstance(activity.context).isNetworkAvailable()) {
            final String url = activity.getResources().getString(R.string.loginUrl);
            activity.loginRequest.execute(new String[]{url});
        } else {
            activity.handler.sendEmptyMessage(101);
        }
    }
}
