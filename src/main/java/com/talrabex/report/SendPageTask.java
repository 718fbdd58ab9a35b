/*
 * Delivers one page view queued by StatService.endPage. When the service is in phase 2 with a
 * session and the network is up, the one-element list is posted as a page-only report. If that is
 * skipped, throws, or the reply is not a success, the record is stored through StatDao so that
 * InitTask sends it at a later start.
 */
package com.talrabex.report;

import java.util.List;

import com.talrabex.sdk.db.StatDao;
import com.talrabex.sdk.model.PageRecord;
import com.talrabex.sdk.net.HttpSender;
import com.talrabex.sdk.util.DeviceUtil;
import com.talrabex.sdk.util.ReportBuilder;
import com.talrabex.sdk.util.ResponseUtil;

final class SendPageTask implements Runnable {
	private final List records;
	private final PageRecord page;

	SendPageTask(List records, PageRecord page) {
		this.records = records;
		this.page = page;
	}

	public final void run() {
		boolean result = false;
		try {
			if (StatService.phase == 2 && StatService.session != null
					&& DeviceUtil.isNetworkAvailable(StatService.context)) {
				String response = HttpSender
						.post(StatService.context,
								"http://upload.stats.example/statisGether/androidGzipGether.html",
								ReportBuilder.build(null, records, null));
				result = ResponseUtil.isSuccess(response);
			}
			// keep the page record for a later upload when sending was not possible
			if (!result) {
				StatDao.getInstance(StatService.context).insertPage(page);
			}
		} catch (Exception ignored) {
		}
	}
}
