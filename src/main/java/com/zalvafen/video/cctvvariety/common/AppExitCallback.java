/*
 * Confirmation callback that ends the whole process with exit status 0 when the user confirms.
 * MainHandler installs it as the retry handler for error message 107.
 */
package com.zalvafen.video.cctvvariety.common;

import com.zalvafen.video.cctvvariety.view.SimpleCallback;

final class AppExitCallback implements SimpleCallback {
	final MainHandler handler;

	AppExitCallback(MainHandler handler) {
        this.handler = handler;
	}

	@Override
	public void onConfirm() {
		System.exit(0);
	}

}
