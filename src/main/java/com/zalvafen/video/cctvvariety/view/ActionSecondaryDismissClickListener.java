/*
 * Runs the callback's onAltAction on click and then dismisses the stored dialog, so the callback
 * runs while the dialog is still open.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class ActionSecondaryDismissClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final ViewActionCallback callback;
    private final Dialog dialog;

    ActionSecondaryDismissClickListener(DialogFactory owner, ViewActionCallback callback, Dialog dialog) {
        this.owner = owner;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With no callback the click only closes the dialog.
        if(null != callback)
            callback.onAltAction();
        dialog.dismiss();
    }

}
