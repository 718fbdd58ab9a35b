/*
 * Dialog button handler that exits the app. When debugEnabled is set, it first uploads pending
 * statistics and logs any failure instead of throwing it; it then finishes the login activity and
 * ends the process.
 */
package com.zalvafen.video.cctvvariety;

import android.content.DialogInterface;

import com.talrabex.report.StatService;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	ExitDialogClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (AppConfig.debugEnabled) {
			try {
				StatService.uploadPending();
			} catch (Exception e) {
				Logger.log("LoginActivity", e.toString());
			}
		}
		activity.finish();
		System.exit(0);
	}
}
