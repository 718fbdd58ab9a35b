/*
 * Dialog key listener that reports back and search presses as handled, so neither key dismisses
 * the dialog it is attached to.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyChecker implements DialogInterface.OnKeyListener {
    final DialogFactory owner;

    BackKeyChecker(DialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 当按下返回键或搜索键 禁掉其操作
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Any other key is left to the dialog.
        return false;
    }

}
