/*
 * Dialog button handler that ends the process: when debug is enabled in the app config it first
 * tries to upload pending statistics, then calls System.exit(0) for any button.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.DialogInterface;
import com.talrabex.report.StatService;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final DialogFactory owner;

    ExitDialogClickListener(DialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppConfig.debugEnabled) { // 如果开启debug
            try {
                StatService.uploadPending();
            } catch (Exception e) {
                // A failed upload is only logged, so the exit still happens.
                Logger.error("DialogFactory", e.toString());
            }
        }
        System.exit(0);
    }

}
