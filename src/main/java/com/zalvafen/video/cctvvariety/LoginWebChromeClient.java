/*
 * Mirrors WebView load progress in the login screen's shared progress indicator, showing it below
 * 100 and hiding it at 100 or above. It advances mainViewFlipper only from index 0, so repeated
 * completions don't flip past the page.
 */
package com.zalvafen.video.cctvvariety;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LoginWebChromeClient extends WebChromeClient {
	final LoginActivity activity;

	LoginWebChromeClient(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100) {
			LoginActivity.hideProgress("LoginActivity#initExternalWebView#onProgressChanged");
			if (LoginActivity.mainViewFlipper.getCurrentIndex() == 0)
				LoginActivity.mainViewFlipper.showNext();
		} else {
			LoginActivity.showProgress("LoginActivity#initExternalWebView#onProgressChanged");
		}
	}
}
