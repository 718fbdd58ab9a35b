/*
 * Click handler that only dismisses the dialog given at construction; the clicked view is ignored,
 * so it fits any button.
 */
package com.zalvafen.video.cctvvariety.view;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final Dialog dialog;

    DismissClickListener(DialogFactory owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
