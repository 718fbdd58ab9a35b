/*
 * Click handler that stops the current login WebView's load and switches the login screen to the
 * page index fixed at construction.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

final class StopLoadingClickListener implements View.OnClickListener {
	final LoginActivity activity;
	private int index = 0;

	public StopLoadingClickListener(LoginActivity activity, int pageIndex) {
		this.activity = activity;
		index = pageIndex;
	}

	@Override
	public final void onClick(View view) {
		LoginActivity.currentWebView.stopLoading();
		LoginActivity.showPage(index);
	}
}
