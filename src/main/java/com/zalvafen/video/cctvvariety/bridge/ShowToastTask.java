/*
 * Runnable from ProxyBridge.showToast that shows msg as a short toast, using the bridge's context,
 * when the dispatcher runs it.
 */
package com.zalvafen.video.cctvvariety.bridge;

import android.widget.Toast;

final class ShowToastTask implements Runnable {
    final ProxyBridge owner;
    private final String msg;

    ShowToastTask(ProxyBridge proxyBridge, String msg) {
        owner = proxyBridge;
        this.msg = msg;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, msg, Toast.LENGTH_SHORT).show();
    }

}
