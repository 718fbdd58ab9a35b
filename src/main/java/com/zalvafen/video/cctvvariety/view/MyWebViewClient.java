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

/**
 * Times each page load, drives the progress display through LoginActivity, and sends stream links
 * to another app.
 */
public class MyWebViewClient extends WebViewClient {
	private Context context;
	private ProgressBar progressBar;
	private long pageStartTime = 0;
	/**
	 * Static, so it is shared by every instance. It is cleared on the first resource load of any
	 * client and never set back to true here.
	 */
	public static boolean firstLoad = true;
	boolean loading = false;
	Handler  handler = null;
	int loadCount  =   0;
	public MyWebViewClient(Context paramContext) {
		this.context = paramContext;
	}

	public final synchronized void beginLoad() {
		this.loadCount   +=   1;
	}

	public final void setHandler(Handler paramHandler) {
		this.handler = paramHandler;
	}

	public final void setProgressBar(ProgressBar paramProgressBar) {
		this.progressBar = paramProgressBar;
	}

	public final synchronized void setLoading(boolean paramBoolean) {
		this.loading = paramBoolean;
	}

	public final synchronized void endLoad() {
		this.loadCount   =   this.loadCount  -  1;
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
		// Undoes the image block set in onPageStarted.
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
		// Starts a new thread on every page start.
		new Thread(new PageLoadTimeoutTask(this)).start();
	}

	@Override
	public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
		Logger.log("MyWebViewClient","onReceivedError");
		paramWebView.stopLoading();
		// Uses a file URL, so MyWebView.loadUrl adds no UUID to the error page.
		paramWebView.loadUrl("file:///android_asset/404.html");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
		Logger.log("MyWebViewClient","shouldOverrideUrlLoading url-00>:" + paramString);
		// While the loading bar is visible, returning true cancels every navigation.
		if(LoginActivity.webLoadingBar != null)
		{
			if(LoginActivity.webLoadingBar.isShown()){
				return true;
			}
		}

		// rtsp links (in any case) and URLs containing ":8210" open through ACTION_VIEW. Other
		// URLs are reloaded through the view so MyWebView.loadUrl adds the UUID. Every branch
		// returns true, so WebView never loads the URL itself.
		if(paramString.toLowerCase().startsWith("rtsp://") || paramString.contains(":8210")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramString));
			try {
				paramWebView.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.log("MyWebViewClient","no app plays " + paramString);
			}
		}else{
			paramWebView.stopLoading();
			paramWebView.loadUrl(paramString);
		}

		return true;
	}
}
