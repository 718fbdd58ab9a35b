package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ShowLayerTask implements Runnable {
    final ProxyBridge owner;
    private final String tagetID;

    ShowLayerTask(ProxyBridge proxyBridge, String tagetID) {
        owner = proxyBridge;

        this.tagetID = tagetID;
    }

    @Override
    public void run() {
        if ("TabTop".equals(tagetID)) {
            MessageDispatcher dispatcher = (MessageDispatcher) owner.context;
            dispatcher.sendEmptyMessage(202);
        } else if ("SubMenu".toLowerCase().equals(tagetID.toLowerCase())) {
            MessageDispatcher dispatcher = (MessageDispatcher) owner.context;
            dispatcher.sendEmptyMessage(203);
        }
    }

}
