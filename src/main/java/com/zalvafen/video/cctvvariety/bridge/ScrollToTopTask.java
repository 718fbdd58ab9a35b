/*
 * Runnable from ProxyBridge.webscrollToTop that scrolls LoginActivity's current WebView to its
 * top-left origin when run.
 */
package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ScrollToTopTask implements Runnable {
    final ProxyBridge owner;

    ScrollToTopTask(ProxyBridge proxyBridge) {
        owner = proxyBridge;
    }

    @Override
    public void run() {
        LoginActivity.currentWebView.scrollTo(0, 0);
    }

}
