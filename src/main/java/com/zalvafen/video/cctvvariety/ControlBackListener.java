/*
 * Turns a confirm callback into message 226 on the media player's handler, which runs the back-out
 * sequence there.
 */
package com.zalvafen.video.cctvvariety;

import com.zalvafen.video.cctvvariety.view.SimpleCallback;

final class ControlBackListener implements SimpleCallback {
	final MediaPlayerActivity activity;

	ControlBackListener(MediaPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm() {
		activity.handler.sendEmptyMessage(226);
	}
}
