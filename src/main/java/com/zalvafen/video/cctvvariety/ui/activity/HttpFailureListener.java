/*
 * Retry callback that LoadingHandler installs for message 115, the HTTP login failure dialog;
 * confirming ends the whole process with status 0.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import com.zalvafen.video.cctvvariety.view.SimpleCallback;

final class HttpFailureListener implements SimpleCallback {
	final LoadingHandler handler;

	HttpFailureListener(LoadingHandler loadinghandler) {
		this.handler = loadinghandler;
	}

    @Override
	public final void onConfirm() {
		System.exit(0);
	}
}
