package com.zalvafen.video.cctvvariety.ui.activity;

import android.os.Bundle;

final class LoginCheckTask implements Runnable {
	final UpgradeListener listener;

	LoginCheckTask(UpgradeListener upgradelistener) {
		this.listener = upgradelistener;
	}

	@Override
	public final void run() {
		// Runs on its own thread, so checkEnterLoginActivity is called off the UI thread here. Any
		// result other than "true" is dropped.
		String isTrue = this.listener.handler.activity.updateConfig();
		if ("true".equals(isTrue)) {
			Bundle bundle = new Bundle();
			bundle.putString("login_result_type", "login_result_true");
			bundle.putString("login_result_true", isTrue);
			LoadingActivity.checkEnterLoginActivity(this.listener.handler.activity, bundle);
		}
	}
}
