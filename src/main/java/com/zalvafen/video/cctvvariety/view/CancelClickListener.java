/*
 * Dialog button handler that cancels whichever dialog sent the click, whatever button was pressed.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogFactory owner;

    CancelClickListener(DialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel(); // 从界面中删除dialog
    }
}
