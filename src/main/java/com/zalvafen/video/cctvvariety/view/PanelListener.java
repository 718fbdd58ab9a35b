package com.zalvafen.video.cctvvariety.view;

/** 漂移面板事件接口 */
public interface PanelListener
{
	/**
	 * 面板打开后调用。
	 * 
	 * @param myPanel 触发本方法的面板
	 */
	public void onPanelOpened(MyPanel myPanel);

	/**
	 * 面板关闭后调用。
	 * 
	 * @param myPanel 触发本方法的面板
	 */
	public void onPanelClosed(MyPanel myPanel);
}
