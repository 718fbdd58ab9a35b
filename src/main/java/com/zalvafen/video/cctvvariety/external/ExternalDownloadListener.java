/*
 * Turns WebView download requests into an ACTION_VIEW intent for the URL, leaving the download to
 * whatever activity handles it. If no activity does, it only logs a warning.
 */
package com.zalvafen.video.cctvvariety.external;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.zalvafen.video.cctvvariety.log.Logger;

public final class ExternalDownloadListener
implements DownloadListener
{
private Context context;

public ExternalDownloadListener(Context context)
{
 this.context = context;
}

public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
{
	Logger.debug("ExternalDownloadListener", "ExternalDownloadListener.onDownloadStart(...) \nurl = " + url + "\nuserAgent = " + userAgent + "\ncontentDisposition = " + contentDisposition + "\nmimetype = " + mimetype + "\ncontentLength = " + contentLength);
	// Only the URL goes into the intent; the mimetype, user agent and length are just logged.
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	try
	{
		this.context.startActivity(intent);
		return;
	}
	catch (ActivityNotFoundException e)
	{
		// The request is dropped here and the user gets no feedback.
		Logger.warn("ExternalDownloadListener", "Couldn't find activity to view mimetype: " + mimetype);
	}
}
}
