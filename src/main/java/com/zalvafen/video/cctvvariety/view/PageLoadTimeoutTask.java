/*
 * Load watchdog run as a Runnable: it calls beginLoad, sleeps 12 seconds, may post message 223
 * through the client's handler, then calls endLoad.
 */
package com.zalvafen.video.cctvvariety.view;

import android.os.Message;

final class PageLoadTimeoutTask implements Runnable {

    final MyWebViewClient webViewClient;

    PageLoadTimeoutTask(MyWebViewClient wvc) {
        this.webViewClient = wvc;
    }

    @Override
    public final void run() {
        webViewClient.beginLoad();
        // 使当前线程休眠12秒
        try {
            Thread.sleep(12000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The message is sent only if loading is still true and loadCount is exactly 1.
        if (webViewClient.loading && webViewClient.loadCount == 1) {
            Message msg = new Message();
            msg.what = 223;
            webViewClient.handler.sendMessage(msg);
        }
        webViewClient.endLoad();
    }
}
