/*
 * Draws the widget's single text line from ConfigParser's static entry list and wires its buttons
 * to MyAppWidgetService. The list position is kept in shared preferences as the index after the
 * entry now shown. Because of this, refresh, showNext and showPrevious, called by the handler on
 * the getInstance object, agree with onUpdate, which runs on an instance the system creates.
 * Entries are loaded from local storage when the list is empty. The show methods update every
 * placed widget of this provider at once.
 */
package com.zalvafen.video.cctvvariety.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.PushMessage;

public class MyAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Lazily created object the handler calls; the system builds its own instances for broadcasts,
	 * so state shared with onUpdate goes through preferences.
	 */
	private static MyAppWidgetProvider instance = null;
	/**
	 * In-memory copy of the stored index; each show method reloads or overwrites it before use.
	 */
	private int contentlist_current_id = 1;

	public static MyAppWidgetProvider getInstance() {
		if (null == instance) {
			instance = new MyAppWidgetProvider();
		}
		return instance;
	}

	/**
	 * commit writes synchronously, so the next load in showNext or showPrevious sees the new
	 * index.
	 */
	private synchronized void saveContentListId(Context context, int id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"appwidget_sharedpreferences", Context.MODE_PRIVATE).edit();
		editor.putInt("contentlist_current_id", id);
		editor.commit();
	}

	/**
	 * Updating by component name applies the views to every placed instance of this widget.
	 */
	private static void updateWidgetViews(Context context, RemoteViews views) {
		ComponentName componentName = new ComponentName(context,
				MyAppWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(componentName, views);
	}

	/**
	 * Only an empty list triggers the local load, so entries already fetched in this process are
	 * kept.
	 */
	private static void ensureContentLoaded(Context context) {
		if (ConfigParser.appWidgets.size() == 0) {
			ConfigParser.loadLocalAppWidgets(context);
		}
		ConfigParser.printAppWidgets();
	}

	public static void showNoNetwork(Context context) {
		Logger.log("MyAppWidgetProvider", "showNoNetWork");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_provider);
		views.setTextViewText(R.id.appwidget_describe,
				context.getString(R.string.appwidget_no_network));
		updateWidgetViews(context, views);
	}

	public static void showContentFailure(Context context) {
		Logger.log("MyAppWidgetProvider", "showGetContentFail");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_provider);
		views.setTextViewText(R.id.appwidget_describe,
				context.getString(R.string.appwidget_get_content_fail));
		updateWidgetViews(context, views);
	}

	/**
	 * Returns one less than the stored index, or -1 when it is negative; for example, a stored 3
	 * gives 2 and a stored 0 gives -1.
	 */
	public static int getPreviousContentId(Context context) {
		int contentlist_id = loadContentListId(context);

		if (contentlist_id < 0) {
			contentlist_id = -1;
		} else {
			contentlist_id--;
		}

		return contentlist_id;
	}

	private static int loadContentListId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"appwidget_sharedpreferences", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, which makes the first showNext show entry 0.
		int id = preferences.getInt("contentlist_current_id", 0);
		return id;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		StringBuffer sb = new StringBuffer();
		sb.append("onDeleted ");
		for (int appWidgetid : appWidgetIds) {
			sb.append("appWidgetId[").append(appWidgetid).append("] ");
		}

		Logger.log("MyAppWidgetProvider", sb.toString());
	}

	@Override
	public void onDisabled(Context context) {
		// Called when the last widget of this provider is removed; the service is stopped before
		// the base class runs.
		Intent intent = new Intent(context, MyAppWidgetService.class);
		context.stopService(intent);
		super.onDisabled(context);
		Logger.log("MyAppWidgetProvider", "onDisabled "
				+ context.getApplicationInfo().className);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Logger.log("MyAppWidgetProvider", "onEnabled "
				+ context.getApplicationInfo().className);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Logger.log("MyAppWidgetProvider", "onReceive " + intent.getAction());
	}

	public final void refresh(Context context) {
		Logger.log("MyAppWidgetProvider", "refresh contentList_id["
				+ contentlist_current_id + "],size[" + ConfigParser.appWidgets.size() + "]");
		if (ConfigParser.appWidgets.size() == 0) {
			ensureContentLoaded(context);
		}

		// Only acts with at least one entry. With none, the widget text is left unchanged.
		if (ConfigParser.appWidgets.size() > 0) {
			String describe = null;
			PushMessage message = null;
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_provider);

			// Always restarts at entry 0 and stores 1, so the following showNext shows entry 1.
			message = ConfigParser.appWidgets.get(0);
			describe = message.toDisplayString();
			views.setTextViewText(R.id.appwidget_describe, describe);

			contentlist_current_id = 1;
			Logger.log("MyAppWidgetProvider", "refresh#contentList_id = "
					+ contentlist_current_id);
			saveContentListId(context, contentlist_current_id);
			updateWidgetViews(context, views);
		}

	}

	public final synchronized void showNext(Context context) {
		Logger.log("MyAppWidgetProvider", "showNext contentList_id["
				+ contentlist_current_id + "],size["+ ConfigParser.appWidgets.size() + "]");
		if (ConfigParser.appWidgets.size() == 0) {
			ensureContentLoaded(context);
		}

		// The stored index wins over the in-memory one, since onUpdate or refresh may have changed
		// it.
		contentlist_current_id = loadContentListId(context);

		if (ConfigParser.appWidgets.size() > 0) {
			String describe = null;
			PushMessage message = null;
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_provider);

			// Wraps around: with 3 entries a stored 3 becomes 0, and an index left past a list
			// that has shrunk also restarts at 0.
			if (contentlist_current_id < 0) {
				contentlist_current_id = ConfigParser.appWidgets.size() - 1;
			} else if (contentlist_current_id >= ConfigParser.appWidgets
					.size()) {
				contentlist_current_id = 0;
			}

			Logger.log("MyAppWidgetProvider", "contentList_id["
					+ contentlist_current_id + "]");
			message = ConfigParser.appWidgets.get(contentlist_current_id);
			describe = message.toDisplayString();
			views.setTextViewText(R.id.appwidget_describe, describe);

			// Stores the index after the shown entry; showing entry 2 of 3 stores 3, which the
			// next call wraps to 0.
			contentlist_current_id++;
			Logger.log("MyAppWidgetProvider", "showNext#contentList_id = "
					+ contentlist_current_id);
			saveContentListId(context, contentlist_current_id);
			updateWidgetViews(context, views);
		}
	}

	public final synchronized void showPrevious(Context context) {
		Logger.log("MyAppWidgetProvider", "showPreviews contentList_id["
				+ contentlist_current_id + "],size["+ ConfigParser.appWidgets.size() + "]");
		if (ConfigParser.appWidgets.size() == 0) {
			ensureContentLoaded(context);
		}

		// The stored index is the one after the shown entry, so the previous entry is two back.
		contentlist_current_id = loadContentListId(context) - 2;

		if (ConfigParser.appWidgets.size() > 0) {
			String describe = null;
			PushMessage message = null;
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_provider);

			// A negative result wraps to the last entry; with nothing shown yet the stored 0 gives
			// -2, and with 3 entries that lands on entry 2.
			if (contentlist_current_id < 0) {
				contentlist_current_id = ConfigParser.appWidgets.size() - 1;
			} else if (contentlist_current_id >= ConfigParser.appWidgets
					.size()) {
				contentlist_current_id = 0;
			}

			Logger.log("MyAppWidgetProvider", "contentList_id["
					+ contentlist_current_id + "]");
			message = ConfigParser.appWidgets.get(contentlist_current_id);
			describe = message.toDisplayString();
			views.setTextViewText(R.id.appwidget_describe, describe);

			// Stores the entry after the one shown, as showNext does. Example with 3 entries: showing
			// 0 steps back to entry 2 and stores 3.
			contentlist_current_id++;
			Logger.log("MyAppWidgetProvider", "showPreviews#contentList_id = "
					+ contentlist_current_id);
			saveContentListId(context, contentlist_current_id);
			updateWidgetViews(context, views);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		StringBuffer sb = new StringBuffer();
		sb.append("onUpdate ");
		for (int appWidgetid : appWidgetIds) {
			sb.append("appWidgetId[").append(appWidgetid).append("] ");
		}

		Logger.log("MyAppWidgetProvider", sb.toString());

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_provider);

		// 刷新
		ComponentName componentName = new ComponentName(context,
				MyAppWidgetService.class);
		// Request code and component match for all three buttons, so the distinct action is what
		// keeps these PendingIntents from replacing one another.
		Intent intent_refresh = new Intent("refresh_nonauto");
		intent_refresh.setComponent(componentName);
		PendingIntent pendingintent_update = PendingIntent.getService(context,
				0, intent_refresh, 0);
		views.setOnClickPendingIntent(R.id.appwidget_refresh,
				pendingintent_update);

		// 前一个组件
		Intent intent_show_previous = new Intent("previews");
		intent_show_previous.setComponent(componentName);
		PendingIntent pendingintent_show_previous = PendingIntent.getService(
				context, 0, intent_show_previous, 0);
		views.setOnClickPendingIntent(R.id.appwidget_left,
				pendingintent_show_previous);

		// 下一个组件
		Intent intent_show_next = new Intent("next");
		intent_show_next.setComponent(componentName);
		PendingIntent pendingintent_show_next = PendingIntent.getService(
				context, 0, intent_show_next, 0);
		views.setOnClickPendingIntent(R.id.appwidget_right,
				pendingintent_show_next);

		// 显示启动
		String mPackageName = context.getPackageName();
		// The text area opens LoadingActivity in this package's ui.activity subpackage, with the
		// loginform extra naming this provider as the source.
		ComponentName component = new ComponentName(mPackageName, mPackageName
				+ ".ui.activity.LoadingActivity");
		Intent intent_mainui = new Intent(Intent.ACTION_MAIN)
				.setComponent(component);
		intent_mainui.addCategory(Intent.CATEGORY_LAUNCHER);
		intent_mainui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_mainui.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent_mainui.setAction(Intent.ACTION_MAIN);
		intent_mainui.putExtra("loginform", "MyAppWidgetProvider");

		PendingIntent mainui = PendingIntent.getActivity(context, 0,
				intent_mainui, 0);
		views.setOnClickPendingIntent(R.id.appwidget_describe, mainui);

		// 调用load，显示缓存的content list
		ensureContentLoaded(context);
		// Shows cached entry 0 and stores 1 as refresh does, so the first tap on next moves to
		// entry 1; with no entries the layout's own text stays.
		if (ConfigParser.appWidgets.size() > 0) {
			views.setTextViewText(R.id.appwidget_describe,
					ConfigParser.appWidgets.get(0).toDisplayString());
			saveContentListId(context, 1);
		}
		// Only the ids passed in are updated here, unlike the show methods, which update by
		// component.
		appWidgetManager.updateAppWidget(appWidgetIds, views);

		// 启动服务
		Intent intent_service = new Intent("refresh_auto");
		// Every update starts a fetch; no network or a failed fetch ends in message 3, as does
		// success with a positive interval, and message 3 arms the repeating alarm.
		intent_service.setComponent(componentName);
		context.startService(intent_service);
	}

}
