/*
 * Cancel button of the download dialog: it closes the dialog, then ends the whole process with
 * System.exit, which also stops any running download thread.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.view.View;

/**
 * 监听取消的ClickListener
 */
final class CancelClickListener implements View.OnClickListener {
    final LoadingActivity activity;

    CancelClickListener(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.progressDialog.dismiss();
        System.exit(0);
    }
}
