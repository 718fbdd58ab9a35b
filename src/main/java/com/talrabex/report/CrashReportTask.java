/*
 * Wraps a crash stack trace in one event record with id "crashReport" and label "error log", then
 * tries to post it at once. If the service is not in phase 2, there is no session or network, the
 * post throws, or the reply is not a success, the record is written to the local store so InitTask
 * can upload it at a later start. Exceptions are swallowed so that reporting does not raise a
 * second failure during the crash.
 */
package com.talrabex.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.talrabex.sdk.db.StatDao;
import com.talrabex.sdk.model.EventRecord;
import com.talrabex.sdk.net.HttpSender;
import com.talrabex.sdk.util.DateUtil;
import com.talrabex.sdk.util.DeviceUtil;
import com.talrabex.sdk.util.ReportBuilder;
import com.talrabex.sdk.util.ResponseUtil;

final class CrashReportTask implements Runnable {
	private final String crashText;
	private CrashHandler crashHandler;

	CrashReportTask(CrashHandler crashHandler, String crashText) {
		this.crashHandler = crashHandler;
		this.crashText = crashText;
	}

	public final void run() {
		boolean result = false;
		try {
			List events = new ArrayList();
			EventRecord event = new EventRecord();
			event.time = DateUtil.format(new Date());
			event.eventId = "crashReport";
			event.label = "error log";
			event.detail = crashText;
			events.add(event);
			if (StatService.phase == 2 && StatService.session != null
					&& DeviceUtil
							.isNetworkAvailable(crashHandler.context)) {
				String response = HttpSender
						.post(crashHandler.context,
								crashHandler.reportUrl,
								ReportBuilder.build(null, null, events));
				result = ResponseUtil.isSuccess(response);
			}
			// result stays false both when the upload was skipped and when it failed, so either
			// case leads to storing the event.
			if (!result) {
				StatDao.getInstance(crashHandler.context)
						.insertEvent(event);
			}
		} catch (Exception ignored) {
		}
	}
}
