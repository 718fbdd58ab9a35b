/*
 * Holds one page visit row, mirroring the page table's columns.
 */
package com.talrabex.sdk.model;

public final class PageRecord {
	public String name;
	public String startTime;
	public String endTime;
}
