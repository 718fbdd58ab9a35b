/*
 * Callback for the update dialog shown on message 122. Option A opens the download dialog. Option
 * B reads UpgradeType: the success code exits, the cancel code runs LoginCheckTask on a new
 * thread, and any other value does nothing.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.view.OptionCallback;

final class UpgradeListener implements OptionCallback {
	final LoadingHandler handler;

	UpgradeListener(LoadingHandler loadinghandler) {
		this.handler = loadinghandler;
	}

   @Override
	public final void onOptionA() {
		LoadingActivity.showDownloadDialog(this.handler.activity);
	}

   @Override
	public final void onOptionB() {
		if (AppConfig.successCode.equals(this.handler.activity.configParams.get("UpgradeType"))) {
			System.exit(0);
		} else if (AppConfig.cancelCode.equals(this.handler.activity.configParams.get("UpgradeType"))) {
			new Thread(new LoginCheckTask(this)).start();
		}
	}
}
