package com.zalvafen.video.cctvvariety.bridge;

import android.os.Message;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class TabEventTask implements Runnable {
    private final String tagetID;
    final ProxyBridge owner;

    TabEventTask(ProxyBridge proxyBridge, String tagetID) {
        owner = proxyBridge;

        this.tagetID = tagetID;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 206;
        message.arg1 = Integer.valueOf(tagetID);
        ((MessageDispatcher) owner.context).sendMessage(message);
    }

}
