/*
 * Two-option callback for the network prompt shown on message 101. Option A opens the system
 * settings screen over this one, and option B ends the process with status 0.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.Intent;
import android.provider.Settings;

import com.zalvafen.video.cctvvariety.view.OptionCallback;

final class NetworkSettingsListener implements  OptionCallback {
	final LoadingHandler handler;

	NetworkSettingsListener(LoadingHandler loadinghandler) {
		this.handler = loadinghandler;
	}

    @Override
	public final void onOptionA() {
    	//①设置网络,Intent跳转类型为android.settings.SETTINGS
		this.handler.activity.context.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

    @Override
	public final void onOptionB() {
		System.exit(0);
	}
}
