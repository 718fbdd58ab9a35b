/*
 * Measures the traffic since the baseline taken by TrafficBaseTask and stores it as one
 * TrafficRecord, timed from sessionStart to lastActiveTime, for InitTask to upload at a later
 * start.
 */
package com.talrabex.report;

import com.talrabex.sdk.db.StatDao;
import com.talrabex.sdk.model.TrafficRecord;
import com.talrabex.sdk.util.DeviceUtil;
import com.talrabex.sdk.util.TrafficUtil;

final class TrafficTask implements Runnable {
	public final void run() {
		try {
			long[] diff = TrafficUtil.diff(StatService.baseStats,
					TrafficUtil.snapshot());
			TrafficRecord trafficRecord = new TrafficRecord();
			trafficRecord.startTime = StatService.sessionStart;
			trafficRecord.endTime = StatService.lastActiveTime;
			trafficRecord.network = DeviceUtil
					.getNetworkType(StatService.context);
			trafficRecord.received = TrafficUtil.getReceived(StatService.uid) - StatService.trafficRxBase;
			trafficRecord.sent = TrafficUtil.getSent(StatService.uid) - StatService.trafficTxBase;
			// Negative differences, such as a counter now below its base, are clamped to 0 before
			// the snapshot differences are added.
			trafficRecord.received = trafficRecord.received > 0L ? trafficRecord.received : 0L;
			trafficRecord.sent = trafficRecord.sent > 0L ? trafficRecord.sent : 0L;
			trafficRecord.received += diff[0];
			trafficRecord.sent += diff[1];
			StatDao.getInstance(StatService.context).insertTraffic(trafficRecord);
		} catch (Exception ignored) {
		}
	}
}
