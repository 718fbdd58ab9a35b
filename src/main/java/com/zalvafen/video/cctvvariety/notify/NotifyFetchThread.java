/*
 * Fetches the notification list with an HTTPS form post and reports back through the Handler given
 * to the constructor. run posts the IMSI, an empty user name and the subscription parameters, and
 * passes the response to ConfigParser.parseNotifyXml. It then reads the shared
 * ConfigParser.notifyItems list and sends message 1 to show the items. It sends message 0, to
 * reschedule the alarm, only after saving a new interval under notify_interval.
 */
package com.zalvafen.video.cctvvariety.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.HttpsPoster;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.provider.Subscription;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取通知内容并更新通知间隔的线程.
 */
public final class NotifyFetchThread extends Thread {

	public NotifyFetchThread(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	private Context context;

	private Handler handler;

	/**
	 * 以Http的方式下载Notify.
	 */
	@Override
	public void run() {
		Logger.log("NotifyContentGet", "run");

		String url = context.getString(R.string.notify_content_list_get_url);

		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("IMSI", ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId()));

		// 用户名为空.
		nameValuePairs.add(new BasicNameValuePair("userName", ""));

		nameValuePairs.add(new BasicNameValuePair("Params", Subscription
				.getSubscriptionParams(context)));

		Logger.log("NotifyContentGet", "url = " + url);
		// A null stream ends the run with no message, so the status bar and the alarm stay as they
		// were.
		InputStream in = HttpsPoster.postForm(url, nameValuePairs);

		int length = 0;

		if (null != in) {
			// 如果消息正常，则解析并送出PushMessage的包体.
			ConfigParser.parseNotifyXml(in);

			// 以有无数据为准，刷新状态栏.
			length = ConfigParser.notifyItems.size();

			if (length > 0) {
				handler.sendEmptyMessage(1);
			}

			// 判断是否需要更新闹钟间隔，以及是否重新启动.
			if (AppConfig.heartbeatIntervalMs > 60000) {
				// Only intervals above one minute are stored; for example, 30000 ms leaves both
				// the saved value and the current alarm untouched.
				SharedPreferences prefs = context.getSharedPreferences(
						"notify_interval", Context.MODE_PRIVATE);

				SharedPreferences.Editor edit = prefs.edit();

				edit.putLong("notify_interval", AppConfig.heartbeatIntervalMs);
				// commit stores the value before message 0 is sent, so setAlarm, which reads the
				// same key, picks up this interval.
				edit.commit();

				// 重新设置AlarmManager.
				handler.sendEmptyMessage(0);
			}
		}
	}
}
