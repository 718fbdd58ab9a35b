package com.zalvafen.video.cctvvariety.parser;

/**
 * Title and url have no setters in this class and start as null.
 */
public final class MenuEntry {

	/**
	 * @return 获取.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 菜单包含标题.
	 */
	private String title;

	/**
	 * @return 获取.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 同时包含地址.
	 */
	private String url;
}
