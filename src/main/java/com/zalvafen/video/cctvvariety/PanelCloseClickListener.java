/*
 * Click handler that sends message 217 to the media player's handler, which closes the quiz panel
 * if it is open.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

final class PanelCloseClickListener implements View.OnClickListener {
	final MediaPlayerActivity activity;

	PanelCloseClickListener(MediaPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handler.sendEmptyMessage(217);
	}
}
