/*
 * Holds every column of the session row. ReportBuilder sends only the identity fields, not
 * flowLimit, reportInterval or reportTime.
 */
package com.talrabex.sdk.model;

/**
 * The stored statistics session: who the device is and the report policy the server set.
 */
public final class SessionInfo {
	public short sdkType;
	/**
	 * The strings start empty rather than null, so a fresh session stores and sends "" values.
	 */
	public String imsi = "";
	public String deviceId = "";
	public String model = "";
	public String osVersion = "";
	public String appSign = "";
	public String resolution = "";
	public long flowLimit;
	public long reportInterval;
	public long reportTime;

	/**
	 * Copies each field in turn. The Strings are immutable, so sharing them between the two
	 * objects is enough.
	 */
	public SessionInfo copy() {
		SessionInfo copy = new SessionInfo();
		copy.sdkType = sdkType;
		copy.imsi = imsi;
		copy.deviceId = deviceId;
		copy.model = model;
		copy.osVersion = osVersion;
		copy.appSign = appSign;
		copy.resolution = resolution;
		copy.flowLimit = flowLimit;
		copy.reportInterval = reportInterval;
		copy.reportTime = reportTime;
		return copy;
	}
}
