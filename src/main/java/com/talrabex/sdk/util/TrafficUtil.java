/*
 * Measures this app's network bytes. getReceived and getSent read TrafficStats directly. snapshot
 * and diff serve devices where per-uid counters are unsupported: take one snapshot at the start
 * and one at the end, then diff them. On other devices both snapshots are empty and diff yields
 * zeros.
 */
package com.talrabex.sdk.util;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-uid traffic counters. Where TrafficStats keeps no per-uid counts, the kernel's
 * /proc/uid_stat files are read instead, through snapshot and diff.
 */
public final class TrafficUtil {

	/** Bytes the uid received, 0 where the counter is unsupported. */
	public static long getReceived(int uid) {
		// TrafficStats.UNSUPPORTED is -1, and max turns it into 0.
		return Math.max(0L, TrafficStats.getUidRxBytes(uid));
	}

	public static long getSent(int uid) {
		return Math.max(0L, TrafficStats.getUidTxBytes(uid));
	}

	/** The /proc/uid_stat counters of this process, empty where TrafficStats counts per uid. */
	public static Map<String, Long> snapshot() {
		Map<String, Long> map = new HashMap<String, Long>();
		int uid = android.os.Process.myUid();
		// Only the received counter is probed. On devices that support it the map stays empty.
		if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
			File dir = new File("/proc/uid_stat/" + uid);
			map.put("rx", readCounter(new File(dir, "tcp_rcv")));
			map.put("tx", readCounter(new File(dir, "tcp_snd")));
		}
		return map;
	}

	private static long readCounter(File file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				// Reads the first line of the file as a decimal count. A missing file or
				// unreadable text gives 0.
				return Long.parseLong(reader.readLine().trim());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return 0L;
		}
	}

	/** Received and sent bytes from base to now; a counter missing on either side counts 0. */
	public static long[] diff(Map base, Map now) {
		long[] result = new long[2];
		if (base == null || now == null) {
			return result;
		}
		String[] keys = { "rx", "tx" };
		for (int i = 0; i < keys.length; i++) {
			Long before = (Long) base.get(keys[i]);
			Long after = (Long) now.get(keys[i]);
			// Only growth counts: an equal value, or one that went down (for example after a
			// reset), gives 0. Example: rx 1000 then 1500 gives result[0] = 500.
			if (before != null && after != null && after > before) {
				result[i] = after - before;
			}
		}
		return result;
	}
}
