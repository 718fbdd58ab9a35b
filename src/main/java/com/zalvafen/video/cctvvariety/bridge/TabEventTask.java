/*
 * Runnable from ProxyBridge.tabEventListener that forwards a numeric tab id to the dispatcher as
 * message 206.
 */
package com.zalvafen.video.cctvvariety.bridge;

import android.os.Message;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class TabEventTask implements Runnable {
    private final String targetId;
    final ProxyBridge owner;

    TabEventTask(ProxyBridge proxyBridge, String targetId) {
        owner = proxyBridge;

        this.targetId = targetId;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 206;
        // targetId must be a decimal integer string: "3" gives arg1 3, while "abc" throws
        // NumberFormatException here.
        message.arg1 = Integer.valueOf(targetId);
        ((MessageDispatcher) owner.context).sendMessage(message);
    }

}
