/*
 * Static entry point of the statistics reporter; its static fields are the state shared with the
 * task classes. init reads the IMSI, sets phase 2 and queues TrafficBaseTask and InitTask on a
 * two-thread pool. startPage and endPage bracket a page view that SendPageTask delivers, and
 * onEvent queues a SendEventTask. uploadPending stores the session's traffic through TrafficTask
 * and then drops the baseline. Apart from the setup that init does first, every public call
 * returns early when isDisabled finds state 0, no context, no IMSI, or a phase outside 0 to 2.
 */
package com.talrabex.report;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.talrabex.sdk.model.EventRecord;
import com.talrabex.sdk.model.PageRecord;
import com.talrabex.sdk.model.SessionInfo;
import com.talrabex.sdk.util.DateUtil;

public final class StatService {
	private static String pageStartTime;
	static Context context;
	static long trafficRxBase;
	static long trafficTxBase;
	static Map baseStats;
	static int uid;
	public static short state;
	public static String imsi;
	static int phase = 0;
	static int reportInterval = 86400;
	public static int sequence;
	public static String sessionStart = "";
	static String lastActiveTime = "";
	public static SessionInfo session;
	public static String appSign;
	/**
	 * With two worker threads, tasks queued here can run at the same time as each other.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(2);
	private static boolean serviceRunning = false;
	
	public static void uploadPending() {
		if (!isDisabled()) {
			if (serviceRunning) {
				// When the matching service was found during init, both times are blanked, so the
				// traffic record carries empty start and end times; otherwise the end time is now.
				sessionStart = "";
				lastActiveTime = "";
			} else {
				lastActiveTime = DateUtil.format(new Date());
			}
			// wait until the traffic task has read the baseline before it is cleared
			try {
				executor.submit(new TrafficTask()).get();
			} catch (Exception e) {
			}
			if (baseStats != null) {
				baseStats.clear();
				baseStats = null;
			}
		}
	}
	
	public static void init(Context context) {
		if (context != null) {
			imsi = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId();
		}
		state = 2;
		sequence = 0;
		StatService.context = context;
		if (isDisabled())
			return;
		serviceRunning = false;
		try {
			// Scans up to 30 running services for one whose class name equals the fixed name. A
			// match sets serviceRunning, which changes how uploadPending sets the traffic record's
			// times.
			List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningServices(30);
			if (services != null) {
				int count = services.size();
				for (int j = 0; j < count; j++) {
					if (!"com.eshore.appstat.QasService"
							.equals(services.get(j).service.getClassName()))
						continue;
					serviceRunning = true;
					break;
				}
			}
		} catch (Exception ignored) {
		}
		uid = android.os.Process.myUid();
		executor.execute(new TrafficBaseTask());
		// Phase 2 is set after TrafficBaseTask is queued and before InitTask is queued. The send
		// tasks post only in phase 2, and InitTask can later move the phase to 1.
		phase = 2;
		sessionStart = DateUtil.format(new Date());
		executor.execute(new InitTask(context));
	}
	
	public static void endPage(String pageName) {
		if (isDisabled())
			return;
		if (pageStartTime == null)
			return;
		List pageReports = new ArrayList();
		PageRecord pageReport = new PageRecord();
		pageReport.name = pageName;
		pageReport.startTime = pageStartTime;
		pageReport.endTime = DateUtil.format(new Date());
		pageReports.add(pageReport);
		// Clearing the start time makes a second endPage without a new startPage return early
		// instead of reporting the same page again.
		pageStartTime = null;
		executor.execute(new SendPageTask(pageReports, pageReport));
	}
	
	public static void onEvent(String eventId, String tag) {
		if (isDisabled())
			return;
		List events = new ArrayList();
		EventRecord event = new EventRecord();
		event.time = DateUtil.format(new Date());
		event.eventId = eventId;
		event.label = truncate(tag);
		// truncate(null) gives an empty string, so events from onEvent carry an empty detail.
		event.detail = truncate(null);
		events.add(event);
		executor.execute(new SendEventTask(events, event));
	}
	
	/**
	 * Null or empty input becomes an empty string, and longer input keeps only its first 30
	 * characters; for example, a 45-character tag is cut to 30.
	 */
	private static String truncate(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		} else if (str.length() > 30) {
			str = str.substring(0, 30);
		}
		return str;
	}
	
	public static void startPage() {
		if (isDisabled())
			return;
		pageStartTime = DateUtil.format(new Date());
	}
	
	public static void registerCrashHandler(Context context) {
		if (isDisabled()) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
	}
	
	private static boolean isDisabled() {
		return state == 0 || context == null || phase < 0 || phase > 2 || TextUtils
				.isEmpty(imsi);
	}
}
