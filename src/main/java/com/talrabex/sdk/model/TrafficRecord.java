/*
 * Holds one traffic row: a time span, a network name and byte counts.
 */
package com.talrabex.sdk.model;

public final class TrafficRecord {
	public String startTime;
	public String endTime;
	public String network;
	public long received;
	public long sent;
}
