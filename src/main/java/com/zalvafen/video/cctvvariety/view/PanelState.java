package com.zalvafen.video.cctvvariety.view;

/** Panel状态表*/
enum PanelState
{

	/**
	 * 即将开始动画
	 * */
	ABOUT_TO_ANIMATE,

	/**
	 * 动画执行中
	 * */
	ANIMATING,

	/**
	 * 目标到达，就绪状态
	 * */
	READY,

	/**
	 * 跟随手指拖动
	 * */
	TRACKING,

	/**
	 * 快速滑动中
	 * */
	FLYING
}
