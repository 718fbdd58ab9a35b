/*
 * Holds a single public constant array of eight int ids in a fixed order.
 */
package com.zalvafen.video.cctvvariety;

public final class StyleableIds {

	/**
	 * Attribute styleable
	 * 
	 */
	public static final int[] styleableIds = {

	0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007

	};
}
