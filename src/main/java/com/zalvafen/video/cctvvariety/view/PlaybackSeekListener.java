package com.zalvafen.video.cctvvariety.view;

import android.widget.SeekBar;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;

/** 播放滑动条进度栏变化监听器 */
final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final MyMedioControl control;

	/** 设置进度的播放 位置 */
	private long lSeekPosition;

	/** 播放 持续时间 */
	private long lDuration;

	/**
	 * 构造函数
	 */
	PlaybackSeekListener(MyMedioControl myMedioControl)
	{
		this.control = myMedioControl;
		this.lDuration = 0;
		this.lSeekPosition = 0;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
	 *      int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser)
	{
		// Progress runs on a 0..1000 scale. For example, a 600000 ms duration at progress 250
		// gives 150000 ms. The long arithmetic keeps duration times progress from overflowing int
		// on long videos.
		if (fromUser)
		{
			this.lDuration = this.control.videoView.getDuration();// 获得总时间
			lSeekPosition = (lDuration * progress) / 1000;
			if (this.control.currentTimeView != null)
			{
				// A position of 0 leaves the time text unchanged.
				if(lSeekPosition>0){
					this.control.currentTimeView.setText(this.control.formatTime((int) lSeekPosition));
				}
				
			}
		}
	}

	/**
	 * //正在拖动进度条
	 * 
	 * @param seekbar
	 */
	@Override
	public void onStartTrackingTouch(SeekBar mSeekBar)
	{
		Logger.log(control.tag,"onStartTrackingTouch"); 
		control.seeking = true;
		// Releasing the thumb without moving it keeps the current position.
		lSeekPosition = control.videoView.getCurrentPosition();
		
		
		// The transport buttons are disabled while the thumb is dragged.
		control.stopButton.setEnabled(false);
		control.advanceButton.setEnabled(false);//快进
		control.retreatButton.setEnabled(false);
		
		control.stopButton.setBackgroundResource(R.drawable.land_stop_btn_disable);//停止
	
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar)
	{
		Logger.log(this.control.tag,"onStopTrackingTouch");
		this.control.seeking = false;
		// Seeks to the last position computed during this drag, or to the position the drag
		// started from.
		this.control.videoView.seekTo((int) lSeekPosition);// 跳至指定播放位置
		// Forces view state 2 after every seek.
		this.control.videoView.setCurrentViewState(2,"onStopTrackingTouch(SeekBar seekBar)");
		this.control.show(0);
		// Re-arms the hide countdown with a new count.
		MyMedioControl.hideCounter++;
		this.control.uiHandler.postDelayed(new HideControlTask(this.control,
				MyMedioControl.hideCounter), 3 * 1000);
	}
}
