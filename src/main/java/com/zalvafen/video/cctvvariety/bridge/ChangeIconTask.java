/*
 * Runnable posted by ProxyBridge.changeIcon that, when the dispatcher runs it, hands the stored
 * target id to LoginActivity.changeFooterIcon.
 */
package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ChangeIconTask implements Runnable {
    private final String targetId;
    final ProxyBridge owner;

    ChangeIconTask(ProxyBridge proxyBridge, String targetId) {
        owner = proxyBridge;
        this.targetId = targetId;
    }

    @Override
    public void run() {
        LoginActivity.changeFooterIcon(targetId);
    }

}
