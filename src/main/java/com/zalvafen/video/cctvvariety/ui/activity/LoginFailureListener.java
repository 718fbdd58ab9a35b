/*
 * Handles the three-button login failure dialog raised by message 125. The primary action sends
 * message 3 to rerun the version request, the secondary action opens system settings, and the
 * tertiary action ends the process.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.Intent;
import android.provider.Settings;

import com.zalvafen.video.cctvvariety.view.DialogActionsCallback;

final class LoginFailureListener implements DialogActionsCallback {
	final LoadingHandler handler;

	LoginFailureListener(LoadingHandler loadinghandler) {
		this.handler = loadinghandler;
	}

    @Override
    public final void onSecondaryAction() {
		this.handler.activity.context.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

    @Override
    public final void onPrimaryAction() {
		this.handler.activity.handler.sendEmptyMessage(3);
	}

    @Override
    public final void onTertiaryAction() {
		System.exit(0);
	}
}
