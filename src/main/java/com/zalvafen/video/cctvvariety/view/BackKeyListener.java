/*
 * Dialog key listener that blocks the back and search keys by consuming them before the dialog can
 * act on them.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final DialogFactory owner;

    BackKeyListener(DialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Returning false passes all other keys on.
        return false;
    }
}
