/*
 * Drives the progress refresh loop for MyMedioControl. If videoView is missing or not prepared, or
 * the checks fail, it does not repost, and the loop stays stopped until progressUpdater is posted
 * again.
 */
package com.zalvafen.video.cctvvariety.view;

/** 播放进度条定时更新器 */
final class PeriodicUpdater implements Runnable
{

	@Override
	/**{@inheritDoc}*/
	public void run()
	{
		if(this.control.videoView!=null)
		{
			if(this.control.videoView.isPrepared())
			{
				int playState=this.control.videoView.getCurrentViewState();
				// 仅在控制条显示且状态为 2 或 3 时刷新进度，并在一秒后再次执行
				if (this.control.isControllerPopupShowing() && 
					(playState == 2 || playState == 3))
				{
						this.control.refreshProgress();
						
						this.control.uiHandler.postDelayed(this.control.progressUpdater, 1 * 1000);
				}	
			}
		}
		
	}
	
	/** @param myMedioControl 所属控制器 */
	PeriodicUpdater(MyMedioControl myMedioControl)
	{
		this.control = myMedioControl;
		
	}

	/** 所属控制器 */
	final MyMedioControl control;
}
