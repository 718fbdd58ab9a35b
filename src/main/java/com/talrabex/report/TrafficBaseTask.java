/*
 * Records the app's current received and sent byte counts for StatService.uid, plus a snapshot, as
 * the baseline that TrafficTask later subtracts. If it fails, the earlier values stay in place.
 */
package com.talrabex.report;

import com.talrabex.sdk.util.TrafficUtil;

final class TrafficBaseTask implements Runnable {
	public final void run() {
		try {
			StatService.trafficRxBase = TrafficUtil
					.getReceived(StatService.uid);
			StatService.trafficTxBase = TrafficUtil
					.getSent(StatService.uid);
			StatService.baseStats = TrafficUtil.snapshot();
		} catch (Exception ignored) {
		}
	}
}
