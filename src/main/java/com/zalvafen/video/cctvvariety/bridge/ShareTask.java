/*
 * Opens the system share chooser for a piece of plain text, titled with the app name.
 */
package com.zalvafen.video.cctvvariety.bridge;

import android.content.Context;
import android.content.Intent;

import com.zalvafen.video.cctvvariety.R;

final class ShareTask implements Runnable {
    final ProxyBridge owner;
    private final String content;
    private final Context context;

    ShareTask(ProxyBridge proxyBridge, String content, Context context) {
        owner = proxyBridge;
        this.content = content;
        this.context = context;
    }

    @Override
    public void run() {
        // 以纯文本分享，由用户选择分享的应用
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser is shown even when a default share app is set, so the user picks every time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}
