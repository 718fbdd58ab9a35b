/*
 * Runnable from ProxyBridge.showLayer that maps a layer id to an empty dispatcher message.
 */
package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ShowLayerTask implements Runnable {
    final ProxyBridge owner;
    private final String targetId;

    ShowLayerTask(ProxyBridge proxyBridge, String targetId) {
        owner = proxyBridge;

        this.targetId = targetId;
    }

    @Override
    public void run() {
        // TabTop must match exactly and sends 202; SubMenu matches in any case and sends 203; any
        // other id does nothing.
        if ("TabTop".equals(targetId)) {
            ((MessageDispatcher) owner.context).sendEmptyMessage(202);
        } else if (targetId.equalsIgnoreCase("SubMenu")) {
            ((MessageDispatcher) owner.context).sendEmptyMessage(203);
        }
    }

}
