package com.zalvafen.video.cctvvariety.view;

import com.zalvafen.video.cctvvariety.log.Logger;

/** 延时隐藏播放控制条的线程 */
final class HideControlTask implements Runnable
{

	@Override
	/**{@inheritDoc}*/
	public void run()
	{
		Logger.log(this.control.tag,"HideControlPopup sNum = "+this.sNum+"  nHindNum "+MyMedioControl.hideCounter+" state = "+this.control.videoView.getCurrentViewState());
		// Acts only if no newer task has bumped hideCounter since this one was scheduled, and hiding
		// is not blocked.
		if (!this.control.isBlocked&&this.sNum == MyMedioControl.hideCounter && this.control.isControllerPopupShowing())
		{
			int currentState = this.control.videoView.getCurrentViewState();
			// 处于这些状态或正在拖动滑块时推迟隐藏
			if((currentState == 4)||(currentState == 5)||(currentState == -1)||(currentState == 2)
					|| this.control.volumeTracking || this.control.seeking)
			{
				// Rather than hiding, re-arms with a fresh count, so the bar stays up as long as
				// these conditions last.
				MyMedioControl.hideCounter++;
				this.control.uiHandler.postDelayed(new HideControlTask(this.control,
						MyMedioControl.hideCounter), 3 * 1000);
			}else
			{
				this.control.hide();
			}
		}
	}

	/**
	 * @param myMedioControl 所属播放控制条
	 * @param nhindnum 创建时的隐藏计数
	 */
	public HideControlTask(MyMedioControl myMedioControl, int nhindnum)
	{
		this.control = myMedioControl;
		sNum = nhindnum;
	}

	/**
	 * hideCounter value captured when the task was created.
	 */
	private int sNum;

	/** 所属播放控制条 */
	final MyMedioControl control;
}
