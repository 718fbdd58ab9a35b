/*
 * Callback that LoadingHandler installs as the retry handler for error codes 107 and 112;
 * confirming ends the whole process with status 0.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import com.zalvafen.video.cctvvariety.view.SimpleCallback;

final class ErrorExitListener implements SimpleCallback {
	final LoadingHandler handler;

	ErrorExitListener(LoadingHandler loadinghandler) {
		this.handler = loadinghandler;
	}

    @Override
	public final void onConfirm() {
		System.exit(0);
	}
}
