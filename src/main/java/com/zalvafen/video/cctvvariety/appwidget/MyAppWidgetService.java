/*
 * Receives the widget's button actions and the alarm's refresh_auto and dispatches them. Refresh
 * actions start a ContentFetchThread, while next and previews post messages 6 and 7 to the
 * handler. The service owns that handler and the refreshCount it reads, both used from the main
 * thread.
 */
package com.zalvafen.video.cctvvariety.appwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalvafen.video.cctvvariety.log.Logger;

public class MyAppWidgetService extends Service {

	/**
	 * Rotation counter read and written by MyAppWidgetHandler; it starts at 0 and user steps reset
	 * it.
	 */
	int refreshCount = 0;
	private MyAppWidgetHandler handler;
	Context context;

	public MyAppWidgetService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("MyAppWidgetService","onBind "+intent.getAction());
		return null;
	}

	@Override
	public void onCreate() {
		Logger.log("MyAppWidgetService","onCreate");
		super.onCreate();
		// Built in onCreate on the main thread, so its messages run on the main looper; context is
		// set right after and is read only while messages are handled.
		handler = new MyAppWidgetHandler(this);
		context = this;
		
	}

	@Override
	public void onDestroy() {
		Logger.log("MyAppWidgetService","onDestroy");
		super.onDestroy();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent; nothing is dispatched then.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		Logger.log("MyAppWidgetService","onStartCommand flags["+flags+"],startId["+startId+"] "+intent.getAction());
		String action = intent.getAction();
		if("refresh_auto".equals(action))
		{
			// Each refresh action starts its own thread, so repeated taps can run fetches in
			// parallel.
			new ContentFetchThread(this,handler,"refresh_auto").start();
		}
		else if("refresh_nonauto".equals(action))
		{
			new ContentFetchThread(this,handler,"refresh_nonauto").start();
		}
		else if("next".equals(action))
		{
			// Navigation needs no network and goes straight to the handler.
			handler.sendEmptyMessage(6);
		}
		else if("previews".equals(action))
		{
			handler.sendEmptyMessage(7);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
