/*
 * Holds one queued event row, mirroring the event table's columns.
 */
package com.talrabex.sdk.model;

public final class EventRecord {
	public String time;
	public String eventId;
	public String label;
	public String detail;
}
