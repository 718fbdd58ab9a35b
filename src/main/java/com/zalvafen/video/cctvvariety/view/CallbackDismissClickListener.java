/*
 * Click handler that calls the callback's onConfirm and then dismisses the dialog; because the
 * callback runs first, it executes while the dialog is still showing, unlike
 * DismissThenCallbackClickListener.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class CallbackDismissClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final SimpleCallback callback;
    private final Dialog dialog;

    CallbackDismissClickListener(DialogFactory owner, SimpleCallback callback, Dialog dialog) {
        this.owner = owner;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 如果设置了callback 则调用
        if (null != this.callback)
            this.callback.onConfirm();
        // 关闭dialog
        dialog.dismiss();
    }
}
