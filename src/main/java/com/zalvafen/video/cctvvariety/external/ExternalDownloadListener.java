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

public ExternalDownloadListener(Context paramContext)
{
 this.context = paramContext;
}

public final void onDownloadStart(String paramString1, String paramString2, String paramString3, String paramString4, long paramLong)
{
	Logger.debug("ExternalDownloadListener", "ExternalDownloadListener.onDownloadStart(...) \nurl = " + paramString1 + "\nuserAgent = " + paramString2 + "\ncontentDisposition = " + paramString3 + "\nmimetype = " + paramString4 + "\ncontentLength = " + paramLong);
	Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString1));
	try
	{
		this.context.startActivity(localIntent);
		return;
	}
	catch (ActivityNotFoundException localActivityNotFoundException)
	{
		Logger.warn("ExternalDownloadListener", "Couldn't find activity to view mimetype: " + paramString4);
	}
}
}
