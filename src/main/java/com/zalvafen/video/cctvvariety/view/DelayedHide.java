package com.zalvafen.video.cctvvariety.view;

/**
 * 延时检查并显示播放控制条的线程
 */
final class DelayedHide implements Runnable
{

	@Override
	/**{@inheritDoc}*/
	public void run()
	{

		// Acts only if volumeHideCounter still equals the value captured at creation.
		if (sNum == MyMedioControl.volumeHideCounter)
		{
			// Shows only when volume is not being dragged, showing is allowed, and the bar is not
			// already visible.
			if ((!control.volumeTracking)&&control.isShowAllowed()&&!control.isControllerPopupShowing())
			{
				// 显示 播放控制条操作
				control.showController();
				
			}

		}

	}

	/**
	 * @param myMedioControl 所属播放器控制条
	 * @param snum 创建时的计数
	 */
	public DelayedHide(MyMedioControl myMedioControl, int snum)
	{
		this.control = myMedioControl;
		this.sNum = snum;

	}

	private int sNum;

	/** 所属播放器控制条 */
	final MyMedioControl control;
}
