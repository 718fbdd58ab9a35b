package com.zalvafen.video.cctvvariety.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.notify.NotifyBroadcastReceiver;

public class BootCompletedReceiver extends BroadcastReceiver {
	private final String TAG = "BootCompletedReceiver";

	public void onReceive(Context context, Intent intent) {
		Logger.info(TAG, "onReceive " + intent.getAction());

		AlarmManager alarms;
		PendingIntent alarmIntent;
		long now;
		long WAIT_TIME;
		now = SystemClock.elapsedRealtime();
		WAIT_TIME = 120000;
		alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, NotifyBroadcastReceiver.class), 0);
		Logger.info(TAG,
				"this alarm continues repeating until explicitly removed with cancel by user after get information from service.");
		alarms.cancel(alarmIntent);
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, now + WAIT_TIME,
				AppConfig.heartbeatIntervalMs, alarmIntent);

	}
}
