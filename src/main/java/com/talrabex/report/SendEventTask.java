/*
 * Delivers one event queued by StatService.onEvent. When the service is in phase 2 with a session
 * and the network is up, the one-element list is posted as an event-only report. If that is
 * skipped, throws, or the reply is not a success, the event is stored through StatDao so that
 * InitTask sends it at a later start.
 */
package com.talrabex.report;

import java.util.List;

import com.talrabex.sdk.db.StatDao;
import com.talrabex.sdk.model.EventRecord;
import com.talrabex.sdk.net.HttpSender;
import com.talrabex.sdk.util.DeviceUtil;
import com.talrabex.sdk.util.ReportBuilder;
import com.talrabex.sdk.util.ResponseUtil;

final class SendEventTask implements Runnable {
	private final List records;
	private final EventRecord event;

	SendEventTask(List records, EventRecord event) {
		this.records = records;
		this.event = event;
	}

	public final void run() {
		boolean result = false;
		try {
			if (StatService.phase == 2 && StatService.session != null
					&& DeviceUtil.isNetworkAvailable(StatService.context)) {
				String response = HttpSender
						.post(StatService.context,
								"http://upload.stats.example/statisGether/androidGzipGether.html",
								ReportBuilder.build(null, null, records));
				result = ResponseUtil.isSuccess(response);
			}
			// keep the event for a later upload when sending was not possible
			if (!result) {
				StatDao.getInstance(StatService.context).insertEvent(event);
			}
		} catch (Exception ignored) {
		}
	}
}
