/*
 * Click handler that dismisses its dialog first and only then calls onConfirm, so the callback
 * runs after the dialog has been asked to close; a null callback just closes it.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class DismissThenCallbackClickListener implements View.OnClickListener {

    final DialogFactory owner;
    private final Dialog dialog;
    private final SimpleCallback callback;

    DismissThenCallbackClickListener(DialogFactory owner, Dialog dialog, SimpleCallback callback) {
        this.owner = owner;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // 关闭dialog
        dialog.dismiss();
        // 如果存在回调
        if (null != this.callback)
            this.callback.onConfirm();
    }
}
