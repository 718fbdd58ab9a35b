/*
 * Turns message codes from the service and ContentFetchThread into widget updates on the looper of
 * the thread that built it, the service's main thread. Message 2 drives a self-rescheduling
 * rotation through the entries, spaced by AppConfig.requestTimeoutMs and capped by the service's
 * refreshCount. Messages 1, 6 and 7 restart that rotation, while 4 and 5 stop it. Message 3 arms a
 * repeating alarm that sends refresh_auto back to the service, which starts the next fetch.
 */
package com.zalvafen.video.cctvvariety.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;

final class MyAppWidgetHandler extends Handler {

	/**
	 * Supplies the context used for every widget call and the refreshCount that caps the rotation.
	 */
	final MyAppWidgetService service;
	
	MyAppWidgetHandler(MyAppWidgetService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any Throwable from a case is caught and dropped, so the handler keeps serving later
		// messages.
		try{
			Logger.log("MyAppWidgetService","msg.what = "+msg.what);
			switch (msg.what) {
			case 1:
				Logger.log("MyAppWidgetService","MyAppWidgetHandler HANDLER_REFRESH_MSGS");
				MyAppWidgetProvider.getInstance().refresh(service.context);
				// Dropping pending 2s before scheduling keeps a single rotation chain; otherwise
				// each refresh would add a chain and speed up the cycling.
				removeMessages(2);
				sendEmptyMessageDelayed(2, AppConfig.requestTimeoutMs);
				break;
			case 2:
				MyAppWidgetProvider.getInstance().showNext(service.context);
				Logger.log("MyAppWidgetService","MyAppWidgetHandler MyAppWidgetProvider.getInstance().showNext(context)");
				// The chain reschedules while refreshCount is 0 to 89 and stops on the step where
				// it is 90; only 6 and 7 reset the count.
				if(service.refreshCount<90){
					sendEmptyMessageDelayed(2, AppConfig.requestTimeoutMs);
				}
				service.refreshCount++;
				break;
			case 3://启动定时器
				// Collapses queued duplicates; the alarm itself is replaced below.
				removeMessages(3);
				long triggerTime = SystemClock.elapsedRealtime();
				SharedPreferences preferences = service.context.getSharedPreferences("appwidget_sharedpreferences", Context.MODE_PRIVATE);
				// Falls back to AppConfig.sessionExpireMs when ContentFetchThread has never stored
				// an interval.
				long interval = preferences.getLong("appwidget_interval", AppConfig.sessionExpireMs);
				
				AlarmManager	mAlarmManager = (AlarmManager)service. context .getSystemService(Context.ALARM_SERVICE);  		
				Intent intent = new Intent("refresh_auto");
				ComponentName componentName = new ComponentName(service.context,
						MyAppWidgetService.class);
				intent.setComponent(componentName);
				// The same request code, action and component yield a matching PendingIntent each
				// time, so cancel removes an alarm set earlier before the new one.
				PendingIntent pi_alarm = PendingIntent.getService(service.context, 0,  
						intent, 0);  
				mAlarmManager.cancel(pi_alarm);
				// ELAPSED_REALTIME does not wake the device; with an interval of 600000 ms the
				// first refresh_auto arrives ten minutes from now, then every ten minutes.
				mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,  
						triggerTime+interval,  
						interval,  
						pi_alarm);
				break;
			case 4://显示无网络
				// Stops the rotation so the status text stays visible instead of being replaced by
				// the next entry.
				removeMessages(2);
				MyAppWidgetProvider.getInstance().showNoNetwork(service.context);
				break;
			case 5://刷新失败
				removeMessages(2);
				MyAppWidgetProvider.getInstance().showContentFailure(service.context);
				break;
			case 6:
				// A user step resets the cap and restarts the delay, so the next automatic step
				// comes a full requestTimeoutMs after the tap.
				removeMessages(2);
				
				service.refreshCount = 0;
				sendEmptyMessageDelayed(2, AppConfig.requestTimeoutMs);
				
				MyAppWidgetProvider.getInstance().showNext(service.context);
				Logger.log("MyAppWidgetService","MyAppWidgetHandler MyAppWidgetProvider.getInstance().showNext(context)");
				break;
			case 7:
				removeMessages(2);
				
				service.refreshCount = 0;
				sendEmptyMessageDelayed(2, AppConfig.requestTimeoutMs);
				
				MyAppWidgetProvider.getInstance().showPrevious(service.context);
				Logger.log("MyAppWidgetService","MyAppWidgetHandler MyAppWidgetProvider.getInstance().showPreviews(context)");
				break;
			default:
				break;
			}
		}
		catch(Throwable th){
			
		}
	}

}
