package com.zalvafen.video.cctvvariety.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.log.Logger;

public class MyWebViewClient extends WebViewClient {
	private Context context;
	private ProgressBar progressBar;
	private long pageStartTime = 0;
	/**
	 * Static, so shared by every instance; the first resource any of them loads clears it.
	 */
	public static boolean firstLoad = true;
	/**
	 * Written under the instance lock through setLoading, since page callbacks,
	 * MyWebView.stopLoading and the timeout thread all reach this client.
	 */
	boolean loading = false;
	Handler handler = null;
	/**
	 * Raised and lowered under the instance lock by beginLoad and endLoad.
	 */
	int loadCount = 0;
	public MyWebViewClient(Context context) {
		this.context = context;
	}

	public final synchronized void beginLoad() {
		this.loadCount++;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public final synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	public final synchronized void endLoad() {
		this.loadCount--;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.log("MyWebViewClient","onLoadResource "+url);
		if (firstLoad){
			firstLoad = false;
		}
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		Logger.log("MyWebViewClient","onPageFinished "+url+" "+(System.currentTimeMillis() - pageStartTime)+" ms");

		LoginActivity.showExternalPage(url);
		LoginActivity.hideProgress("MyWebViewClient#onPageFinished");
		super.onPageFinished(view, url);
		view.getSettings().setBlockNetworkImage(false);
		setLoading(false);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.log("MyWebViewClient","onPageStarted " + url);
		pageStartTime = System.currentTimeMillis();
		// hold back network images until the page has finished loading
		view.getSettings().setBlockNetworkImage(true);
		super.onPageStarted(view, url, favicon);
		LoginActivity.showProgress("MyWebViewClient#onPageStarted");
		setLoading(true);
		new Thread(new PageLoadTimeoutTask(this)).start();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.log("MyWebViewClient","onReceivedError");
		view.stopLoading();
		view.loadUrl("file:///android_asset/404.html");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.log("MyWebViewClient","shouldOverrideUrlLoading url-00>:" + url);
		// While the login screen's loading bar is visible, every navigation is swallowed by
		// returning true.
		if(LoginActivity.webLoadingBar != null)
		{
			if(LoginActivity.webLoadingBar.isShown()){
				return true;
			}
		}

		// The scheme check ignores case; the port check matches ":8210" anywhere in the URL.
		if(url.toLowerCase().startsWith("rtsp://") || url.contains(":8210")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.log("MyWebViewClient","no app plays " + url);
			}
		}else{
			view.stopLoading();
			// Loading here instead of returning false sends the URL through the view's own
			// loadUrl, so a MyWebView adds its UUID parameter.
			view.loadUrl(url);
		}

		// Returning true in every branch means the WebView never follows a link on its own.
		return true;
	}
}
