/*
 * Posted by the media player's WebView client 30 ms after a page finishes loading. It hides the
 * loading image and then shows the player controller, unless the view state is 3, the user is
 * going back, or either view is null.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

final class GoneWebViewRunnable implements Runnable {
	final MediaPlayerWebViewClient client;

	GoneWebViewRunnable(MediaPlayerWebViewClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		if (client.activity.loadingImage != null)
			client.activity.loadingImage.setVisibility(View.GONE);
		if (client.activity.videoView != null && client.activity.videoView.getCurrentViewState() != 3
				&& !client.activity.isBack && client.activity.controller != null) {
			client.activity.controller
					.showController();
		}
	}
}
