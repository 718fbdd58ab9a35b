/*
 * Declares host callbacks to show or hide the controller and web view, and to report full screen.
 */
package com.zalvafen.video.cctvvariety.view;

/**
 * 播放器控制条接口
 * 
 * 
 */
public interface PlayerController
{
	/** 隐藏控制条 */
	public void setController_GONE();

	/** 显示控制条 */
	public void setController_VISIBLE();
	
	public void setWebView_GONE();

	public void setWebView_VISIBLE();
	
	boolean isFullScreen();

}
