/*
 * Lazily created single instance that shows one app notification, chosen by AppConfig.loginState.
 * All notifications use R.string.app_name as their id, so each new one replaces the one shown
 * before, and cancelNotification removes whichever is present. showStateNotification writes the
 * login state that the other two show methods then read.
 */
package com.zalvafen.video.cctvvariety.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.MediaPlayerActivity;
import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.ui.activity.LoadingActivity;

public final class NotificationHelper {
    private Context context;
    private NotificationManager notificationManager;
	/**
	 * Created on the first getInstance call. The context passed there is kept for good, and
	 * contexts passed later are ignored.
	 */
	public static NotificationHelper instance;
	
	private NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		
		return instance;
	}
	
	/**
	 * Display notification to notice client that new version available.
	 */
	public void showUpdateNotification() {
		// Any state other than 0 suppresses the notice. For example, after
		// showStateNotification((short) 2), this returns without notifying.
		if (AppConfig.loginState != 0)
			return ;

        String appName = context.getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.icon, appName, System.currentTimeMillis());
		// Assigned, not OR-ed, so this sets auto-cancel alone. Cases 1 and 2 below replace it with
		// ongoing plus auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = context.getString(R.string.client_new_version_message);
		
		Intent notificationIntent = new Intent(context, LoadingActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		setLatestEventInfo(notification, context, contentTitle, contentText, contentIntent);
		
		notificationManager.notify(R.string.app_name, notification);
	}
	
	/**
	 * Display notification to notice client something.
	 * @param title
	 * @param message
	 */
	public void showNotification(String title, String message) {
		Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = null;
		// State 1 opens LoginActivity and state 2 opens MediaPlayerActivity. Every other value,
		// including 0, opens LoadingActivity.
		switch(AppConfig.loginState) {
			default:
				intent = new Intent(context, LoadingActivity.class);
				break;
			case 1:
				intent = new Intent(context, LoginActivity.class);
				notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
				break;
			case 2:
				intent = new Intent(context, MediaPlayerActivity.class);
				notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
				break;
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        setLatestEventInfo(notification, context, title, message, contentIntent);
		
        notificationManager.notify(R.string.app_name, notification);
	}

	public void showStateNotification(short loginState) {
		// Stored before the intent is built, so later showNotification and showUpdateNotification
		// calls see the new state.
		AppConfig.loginState = loginState;

		Intent intent = null;
		// Only state 2 opens MediaPlayerActivity. Every other value opens LoginActivity.
		switch (loginState) {
			default:
				intent = new Intent(context, LoginActivity.class);
				break;
			case 2:
				intent = new Intent(context, MediaPlayerActivity.class);
				break;
		}
		Notification notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        String appName = context.getString(R.string.app_name);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// FLAG_UPDATE_CURRENT keeps a matching pending intent and replaces its extras. The other
		// two methods pass 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		setLatestEventInfo(notification, context, appName, null, contentIntent);

		notificationManager.notify(R.string.app_name, notification);
	}
	
	/**
	 * Notification.setLatestEventInfo is gone from the SDK: the same title, text and click intent
	 * are set on the notification here.
	 */
	public static void setLatestEventInfo(Notification notification, Context context, CharSequence title,
			CharSequence text, PendingIntent contentIntent) {
		// Title and text go into the notification extras, and a click fires contentIntent. Passing
		// a null text leaves only the title.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = contentIntent;
	}

	public void cancelNotification() {
		notificationManager.cancel(R.string.app_name);
	}
}
