/*
 * Key listener for the download dialog that returns true for Back and Search, which consumes them
 * so neither can close the dialog. Every other key returns false and falls through to the dialog's
 * default handling.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框的按键事件处理
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final LoadingActivity activity;

    DialogKeyListener(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 屏蔽返回键和搜索键
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
