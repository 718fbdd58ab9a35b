/*
 * Consumes back and search key events for the dialog it is attached to, so the dialog stays open
 * when they are pressed.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyHandler implements DialogInterface.OnKeyListener {
    final DialogFactory owner;

    BackKeyHandler(DialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Other keys keep their normal handling.
        return false;
    }
}
