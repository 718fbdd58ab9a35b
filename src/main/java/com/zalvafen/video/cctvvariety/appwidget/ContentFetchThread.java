/*
 * Fetches the widget's content list on a background thread and reports the outcome to the
 * service's handler as message codes. With no network, or when the request or parsing fails, it
 * sends 3 for an automatic refresh, or 4 or 5 for a user-requested one. On a parsed reply it sends
 * 1 when entries exist and passes a second response to FileDownloader.saveFile. It then stores
 * AppConfig.sessionExpireMs as the refresh interval and sends 3. Drawing is left to the handler;
 * this thread only touches the network, ConfigParser's static list and preferences.
 */
package com.zalvafen.video.cctvvariety.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.download.FileDownloader;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.ConnectionHelper;
import com.zalvafen.video.cctvvariety.net.HttpsPoster;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ContentFetchThread extends Thread{
	private Context context;
	private Handler handler;
	private String action;

	public ContentFetchThread(Context context,Handler handler,String action) {
		this.context = context;
		this.handler = handler;
		this.action = action;
	}

	@Override
	public final void run() {
		// Any missing input ends the thread without a message, so the widget keeps its text and
		// the alarm is not rescheduled.
		if(context==null||handler==null||TextUtils.isEmpty(action))
		{
			return;
		}
		Logger.log("AppWidgetContentGet","run");
		ConnectionHelper connHelper = ConnectionHelper.getInstance(context);
		if(!connHelper.isNetworkAvailable())
		{
			//无网络 显示上一次的content
			Logger.log("AppWidgetContentGet","no wetwork");
			// An automatic refresh only re-arms the alarm (3), while a tap shows the no-network
			// text (4).
			if("refresh_auto".equals(action))
			{
				handler.sendEmptyMessage(3);
			}
			else if("refresh_nonauto".equals(action))
			{
				handler.sendEmptyMessage(4);
			}
			
		}
		else
		{
			try
			{
				String actionUrl = context.getString(R.string.appwidget_content_list_get_url);
				Logger.log("AppWidgetContentGet","url = "+actionUrl);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = tManager.getSubscriberId();

				// The subscriber ID is the only form field posted to the list URL.
				params.add(new BasicNameValuePair("IMSI", imsi));
				InputStream ins = (new HttpsPoster()).postForm(actionUrl, params);
				if(null!=ins)
				{
					Logger.log("AppWidgetContentGet","null != ins");
					if (ConfigParser.parseAppWidgetXml(ins))
					{
						// Message 1 goes out before the second request, so the widget shows the
						// new list without waiting for the save.
						if (ConfigParser.appWidgets.size() > 0)
						{
							//更新列表
							handler.sendEmptyMessage(1);

							// A second POST supplies a fresh stream for FileDownloader.saveFile
							// instead of reusing ins after the parser has read it.
							ins = (new HttpsPoster()).postForm(actionUrl, params);
							FileDownloader.saveFile(context, ins);
						}
						
						//更新刷新间隔
						if(AppConfig.sessionExpireMs > 0)
						{
							// With a non-positive value nothing is stored and no 3 is sent, so the
							// alarm keeps its previous schedule.
							SharedPreferences preferences = context.getSharedPreferences("appwidget_sharedpreferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putLong("appwidget_interval", (AppConfig.sessionExpireMs));
							edit.commit();
							handler.sendEmptyMessage(3);
						}
						// Returning skips the failure reporting below; a parsed reply counts as
						// success even with zero entries.
						return;
					}					
				}
			}
			catch(Throwable th)
			{
				// Any Throwable from the request, parsing or saving falls through to the failure
				// path.
				Logger.log("AppWidgetContentGet",th.toString());
			}
			
			//无更新
			Logger.log("AppWidgetContentGet","更新失败");
			// On failure an automatic refresh still re-arms the alarm (3) so another attempt
			// follows, while a tap shows the failure text (5).
			if("refresh_auto".equals(action))
			{
				handler.sendEmptyMessage(3);
			}
			else if("refresh_nonauto".equals(action))
			{
				handler.sendEmptyMessage(5);
			}
		}
		
	}
	
}
