/*
 * Drives the media player's WebView. Unless the user is going back, each finished page either
 * loads the first ad page (when switcherState is 0) or schedules GoneWebViewRunnable after 30 ms.
 * A load error stops loading and hides the view.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvafen.video.cctvvariety.log.Logger;

final class MediaPlayerWebViewClient extends WebViewClient {
	final MediaPlayerActivity activity;

	MediaPlayerWebViewClient(MediaPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Any Throwable, such as the one from a null adPages, is swallowed so that a page callback
		// cannot crash the player.
		try {
			if (!activity.isBack) {
				if (activity.switcherState == 0) {
					view.loadUrl(activity.adPages[0]);
					activity.onAdPageLoaded();
				} else
					activity.handler.postDelayed(new GoneWebViewRunnable(this), 30);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Logger.log("MediaPlayerActivity", "onReceivedError");
		view.stopLoading();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
