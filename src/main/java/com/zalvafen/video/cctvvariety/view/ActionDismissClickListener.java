/*
 * Runs the callback's onAction when a view is clicked, then dismisses the dialog it was built for.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class ActionDismissClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final ViewActionCallback callback;
    private final Dialog dialog;

    ActionDismissClickListener(DialogFactory owner, ViewActionCallback callback, Dialog dialog) {
        this.owner = owner;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null callback is allowed; the click then only closes the dialog.
        if(null != callback)
            callback.onAction();
        dialog.dismiss();
    }
}
