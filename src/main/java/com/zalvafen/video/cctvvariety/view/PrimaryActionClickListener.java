/*
 * Click handler that calls onPrimaryAction on the stored action and then dismisses the dialog, so
 * the action runs while the dialog is still showing.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class PrimaryActionClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final DialogActionsCallback action;
    private final Dialog dialog;

    PrimaryActionClickListener(DialogFactory owner, DialogActionsCallback action, Dialog dialog) {
        this.owner = owner;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 如果设置了action 则调用
        if(null != this.action)
            this.action.onPrimaryAction();
        // Dismissal follows even when no action was set.
        dialog.dismiss();
    }
}
