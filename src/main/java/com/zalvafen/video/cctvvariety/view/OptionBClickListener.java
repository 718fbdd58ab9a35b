/*
 * Click handler for the second of two choices: it calls onOptionB on the callback and then
 * dismisses the dialog, so the callback runs before the dialog closes.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class OptionBClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final OptionCallback callback;
    private final Dialog dialog;

    OptionBClickListener(DialogFactory owner, OptionCallback callback, Dialog dialog) {
        this.owner = owner;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 如果设置了callback 则调用
        if (null != callback)
            this.callback.onOptionB();
        // 关闭dialog
        dialog.dismiss();
    }

}
