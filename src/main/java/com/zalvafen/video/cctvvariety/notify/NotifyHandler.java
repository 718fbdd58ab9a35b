/*
 * Handles the codes from NotifyFetchThread on the looper of the thread that created it. Code 1
 * posts a status-bar notification for each complete PushMessage in the static
 * ConfigParser.notifyItems list. Code 0 reloads the saved notify_interval, writes it into
 * AppConfig.heartbeatIntervalMs and reschedules the repeating alarm that broadcasts to
 * NotifyBroadcastReceiver.
 */
package com.zalvafen.video.cctvvariety.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.PushMessage;

/**
 * 维护通知栏消息和间隔时间管理的实现.
 * 
 */
public final class NotifyHandler extends Handler {

	/**
	 * 需要Context来显示通知和设置闹钟.
	 */
	public NotifyHandler(final Context context) {
		this.context = context;
	}

	private Context context;

	/**
	 * 仅仅在ContentGet消息到达后，才汇总当前的ConfigParser.notifyItems.
	 */
	private void showStatusBar() {
		Logger.log("NotifyHandlerProvider", "setStatuesBar");

		// 获取管理器.
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Look for push message.
		for (int i = 0; i < ConfigParser.notifyItems.size(); i++) {
			PushMessage pe = ConfigParser.notifyItems.get(i);

			// Items missing a ticker, text or url are skipped, so a partly filled entry never
			// becomes a notification.
			if (pe.isIncomplete()){
				continue;
			}

			// 综合标题和时间创建通知栏对象.
			String tickerText = pe.getTicker();
			Notification notification = new Notification(R.drawable.icon,
					tickerText, System.currentTimeMillis());

			// 使通知栏此消息内容可清除.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			String contentTitle = context.getString(R.string.app_name);
			String contentText = pe.toDisplayString();
			// The class name is the application's package name followed by
			// .ui.activity.LoadingActivity, so that activity must live at that name.
			ComponentName cn = new ComponentName(context.getPackageName(),
					String.valueOf(context.getPackageName())
							+ ".ui.activity.LoadingActivity");
			Intent homeIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);

			homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 设定新任务标志.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// 设定重置任务标记.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			// 传递要加载的URL.
			homeIntent.putExtra("loginform", "NotifyHandlerProvider");
			// The request code below, time plus i, gives each item its own PendingIntent; with
			// equal codes and flag 0, Android returns the earlier PendingIntent with its old
			// extras, because extras do not count when matching Intents.
			homeIntent.putExtra("login_loadurl", pe.getUrl());

			// 点击通知时启动的Intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					(int) (System.currentTimeMillis() + i), homeIntent, 0);

			// 设置点击通知后的跳转属性 .
			NotificationHelper.setLatestEventInfo(notification, context, contentTitle, contentText,
					contentIntent);

			// Current time plus the item's own range of 101 and a random 0–100 gives a new id each
			// time, so each notification is added instead of replacing an earlier one.
			int id = (int) (System.currentTimeMillis() + i * 101 + Math.round(Math.random() * 100));

			// 创建并显示通知.
			manager.notify(id, notification);
		}
	}

	/**
	 * 集中处理和通知栏相关的各种控制命令.
	 * 
	 */
	@Override
	public final void handleMessage(final Message msg) {
		Logger.log("NotifyHandlerProvider", "handleMessage msg.what = " + msg.what);

		// Codes other than 0 and 1 are only logged.
		switch (msg.what) {
		case 1:
			showStatusBar();
			break;
		case 0:
			setAlarm(context);
			break;
		default:
			break;
		}// switch结束
	}

	/**
	 * 按保存的间隔设置重复闹钟.
	 */
	private void setAlarm(Context context) {
		Logger.log("NotifyHandlerProvider", "setAlarm");
		
		// With nothing saved yet, the interval is 1800000 ms (30 minutes).
		SharedPreferences prefs = context.getSharedPreferences("notify_interval",
				Context.MODE_PRIVATE);
		// 默认30分钟.
		AppConfig.heartbeatIntervalMs = prefs.getLong("notify_interval",
				1800000L);

		// 开机后的毫秒部分.
		long tickCount = SystemClock.elapsedRealtime();

		// 获取AlarmManager.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(context, NotifyBroadcastReceiver.class);
		// Request code 0 and the same Intent give back the same PendingIntent on every call, which
		// lets the cancel below remove the alarm set earlier.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent,
				0);
		am.cancel(sender);

		// ELAPSED_REALTIME counts from boot and does not wake the device; the first broadcast
		// comes one interval from now, for example 1800000 ms later, then once per interval.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, tickCount
				+ AppConfig.heartbeatIntervalMs, AppConfig.heartbeatIntervalMs,
				sender);
	}
}
