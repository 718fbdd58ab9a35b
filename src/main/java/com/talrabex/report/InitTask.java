/*
 * Runs on the executor after each StatService.init: it loads or creates the stored session for
 * this device and app, then uploads any page, event and traffic records left in the local store. A
 * new session is filled from telephony, build and display data and then inserted. An existing
 * session whose IMSI or app sign differs from the current values is saved as an updated copy, and
 * the store is reset. Otherwise, a positive report interval moves StatService.phase to 1. After a
 * successful upload the stored records are cleared, and the server's report policy and flow limit
 * are written back into the session.
 */
package com.talrabex.report;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import com.talrabex.sdk.db.StatDao;
import com.talrabex.sdk.model.SessionInfo;
import com.talrabex.sdk.net.HttpSender;
import com.talrabex.sdk.util.DeviceUtil;
import com.talrabex.sdk.util.ReportBuilder;
import com.talrabex.sdk.util.ResponseUtil;

final class InitTask implements Runnable {
	private final Context context;
	private final short sdkType;
	private final int mode;
	private final int defaultInterval;

	/**
	 * The constructor fixes sdkType 2, mode 2 and interval 0, so the mode 1 branch below does not
	 * run with these values.
	 */
	InitTask(Context context) {
		this.context = context;
		sdkType = 2;
		mode = 2;
		defaultInterval = 0;
	}

	public final void run() {
		try {
			StatService.appSign = DeviceUtil.getAppSign(context);
			StatService.session = StatDao.getInstance(context).loadSession();
			if (StatService.session == null) {
				StatService.session = new SessionInfo();
				StatService.session.sdkType = sdkType;
				StatService.session.imsi = StatService.imsi;
				String deviceId = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				// getDeviceId can return null, so an empty string is stored in its place.
				StatService.session.deviceId = deviceId == null ? "" : deviceId;
				String model = Build.MODEL;
				if ("sdk".equals(model)) {
					model = "XT800";
				}
				StatService.session.model = model == null ? "" : model;
				StatService.session.osVersion = "android"
						+ Build.VERSION.RELEASE;
				StatService.session.appSign = StatService.appSign;
				WindowManager windowManager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				// The resolution is stored as height*width; for example, a 480-wide, 800-high
				// display gives "800*480".
				StatService.session.resolution = windowManager.getDefaultDisplay()
						.getHeight() + "*" + windowManager.getDefaultDisplay().getWidth();
				// 2097152 bytes is 2 << 20, which is 2 MB; this is the flow limit until a server
				// reply sets another.
				StatService.session.flowLimit = 2097152L;
				if (mode == 1) {
					if (defaultInterval > 0) {
						StatService.session.reportInterval = defaultInterval;
					} else {
						StatService.session.reportInterval = StatService.reportInterval;
					}
					StatService.session.reportTime = System.currentTimeMillis();
				}
				StatDao.getInstance(context).insertSession(StatService.session);
			} else if (!StatService.imsi.equals(StatService.session.imsi)
					|| !StatService.appSign.equals(StatService.session.appSign)) {
				// SIM card or app signature changed: store a copy under the new identity
				try {
					SessionInfo sessionCopy = StatService.session.copy();
					if (sessionCopy != null) {
						sessionCopy.imsi = StatService.imsi;
						sessionCopy.appSign = StatService.appSign;
						StatDao
								.getInstance(StatService.context)
								.updateSession(sessionCopy);
					}
				} catch (Exception ignored) {
				}
				// The reset comes after the updated copy has been saved, so the copy is written
				// before the store is reset.
				StatDao.getInstance(context).reset();
			} else if (StatService.session.reportInterval > 0L) {
				StatService.phase = 1;
			}
			if (DeviceUtil.isNetworkAvailable(StatService.context)) {
				StatDao dao = StatDao
						.getInstance(StatService.context);
				List pageReportList = dao.loadPageRecords();
				List eventReportList = dao.loadEventRecords();
				List trafficReportList = dao.loadTrafficRecords();
				// The post happens only if at least one list holds records; a null list counts as
				// empty.
				if ((pageReportList != null && pageReportList.size() > 0)
						|| (eventReportList != null && eventReportList.size() > 0)
						|| (trafficReportList != null && trafficReportList.size() > 0)) {
					String response = HttpSender
							.post(StatService.context,
									"http://upload.stats.example/statisGether/androidGzipGether.html",
									ReportBuilder.build(trafficReportList, pageReportList,
											eventReportList));
					if (ResponseUtil.isSuccess(response)) {
						dao.clearRecords();
						long policy = 0L;
						int limit = 0;
						try {
							JSONObject json = new JSONObject(response);
							policy = json.optLong("reportPolicy");
							limit = json.optInt("flowLimit");
						} catch (JSONException ignored) {
						}
						// flow limit arrives in megabytes
						if (limit > 0) {
							// A reply flowLimit of 5 becomes 5 << 20 = 5242880 bytes; a missing or
							// zero value keeps the current limit.
							StatService.session.flowLimit = limit << 20;
						}
						// In phase 1, a missing or zero reportPolicy falls back to
						// StatService.reportInterval (86400 unless changed). In any other phase
						// the server value, which may be 0, becomes the interval.
						if ((policy == 0L) && (StatService.phase == 1)) {
							policy = StatService.reportInterval;
						}
						StatService.session.reportInterval = policy;
						StatService.session.reportTime = System
								.currentTimeMillis();
						StatDao
								.getInstance(StatService.context)
								.updateSession(StatService.session);
					}
				}
				pageReportList.clear();
				eventReportList.clear();
				trafficReportList.clear();
			}
		} catch (Exception ignored) {
		}
	}
}
