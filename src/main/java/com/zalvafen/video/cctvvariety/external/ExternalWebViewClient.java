/*
 * Handles navigation for ExternalWebView: every link click is stopped, then rtsp URLs go to
 * MediaPlayerActivity and all other URLs load again in the same view. Page loads are timed from
 * start to finish, and network images are blocked while a page loads. Each finished URL is passed
 * to LoginActivity.showExternalPage.
 */
package com.zalvafen.video.cctvvariety.external;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.MediaPlayerActivity;
import com.zalvafen.video.cctvvariety.log.Logger;

public class ExternalWebViewClient extends WebViewClient{
    /**
     * Static, so all instances share it: it is true once per process, the first resource load in
     * any instance clears it, and nothing here sets it back.
     */
    public static boolean firstLoad = true;
    private Context context;
    /**
     * Set in onPageStarted. If a page finishes without a prior start, this is still 0, so the
     * logged time is the time since the epoch.
     */
    private long pageStartTime = 0L;

    public ExternalWebViewClient(Context context) {
        this.context = context;
    }

    public void onLoadResource(WebView view, String url) {
        Logger.debug("ExternalWebViewClient", "isFirstload:" + firstLoad + ",onLoadResource " + url);
        if (firstLoad)
            firstLoad = false;
        super.onLoadResource(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        long pageEndTime = System.currentTimeMillis();
        long timeSpent = pageEndTime - this.pageStartTime;
        Logger.debug("ExternalWebViewClient", "onPageFinished " + url + " " + timeSpent + " ms");
        LoginActivity.showExternalPage(url);
        super.onPageFinished(view, url);
        // Lifting the image block here pairs with the block set in onPageStarted, so page text is
        // not held up by image fetches.
        view.getSettings().setBlockNetworkImage(false);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug("ExternalWebViewClient", "onPageStarted " + url);
        this.pageStartTime = System.currentTimeMillis();
        view.getSettings().setBlockNetworkImage(true);
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.debug("ExternalWebViewClient", "onReceivedError\nerrorCode = " + errorCode + "\ndescription = " + description + "\nfailingUrl = " + failingUrl);
    }

    /**
     * Returning true means WebView never follows a link by itself. The current load is stopped and
     * the URL is either handed to the player or loaded again through view.loadUrl.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("ExternalWebViewClient", "shouldOverrideUrlLoading " + url);
        view.stopLoading();
        // Lowercasing serves only the scheme test; the original url keeps its case when it is
        // passed on.
        String lowerUrl = url.toLowerCase();
        Bundle bundle;
        Intent intent;
        // rtsp streams go to the media player, everything else stays in the web view
        if (lowerUrl.startsWith("rtsp://")) {
            bundle = new Bundle();
            bundle.putString("videoURL", url);
            bundle.putString("detailURL", "");
            bundle.putString("fromPlace", "externalpages");
            bundle.putString("playMode", "program");
            bundle.putStringArray("adPage", new String[]{"", ""});
            intent = new Intent(context, MediaPlayerActivity.class);
            intent.putExtra("viewinfo", bundle);
            context.startActivity(intent);
            // The progress indicator is hidden here because the player, not this view, handles the
            // rtsp link.
            LoginActivity.hideProgress("ExternalWebViewClient#shouldOverrideUrlLoading");
        } else {
            Logger.debug("ExternalWebViewClient", "shouldOverrideUrlLoading view.loadUrl");
            view.loadUrl(url);
        }
        return true;
    }
    
}
