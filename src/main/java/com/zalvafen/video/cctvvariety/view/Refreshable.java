package com.zalvafen.video.cctvvariety.view;

/**
 * 可刷新的控件
 */
public interface Refreshable
{
	/**
	 * 刷新控件
	 */
	public void refresh();
}
