package com.zalvafen.video.cctvvariety.view;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.zalvafen.video.cctvvariety.R;

/** 音量滑动条进度栏变化监听器 */
final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	/** 所在的控制条视图 **/
	final MyMedioControl control;

	/**
	 * 构造函数
	 * 
	 * @param myMedioControl
	 */
	VolumeSeekListener(MyMedioControl myMedioControl)
	{
		this.control = myMedioControl;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser)
	{
		// The icon follows the bar's current progress, so a progress of 0 shows the mute image.
		if (seekbar.getProgress() == 0)
		{
			// 如果进度为0，换音量为0的图标
			this.control.volumeIcon.setImageResource(R.drawable.media_vol_mute);
		}
		else
		{
			// 如果进度不为0，换音量为高的图标
			this.control.volumeIcon.setImageResource(R.drawable.media_vol);
		}

		seekbar.setProgress(progress); // 设置进度条的进度
		// Progress is used directly as the music stream volume. This runs for programmatic changes
		// too, such as the mute click, because fromuser is not checked.
		this.control.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);// 设置媒体音量
	}

	/**
	 * //正在拖动进度条
	 * 
	 * @param seekbar
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekbar)
	{
		this.control.volumeTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar)
	{
		// currentVolume is stored only when a drag ends, and the unmute click restores it. A drag
		// ending at 0 stores 0.
		this.control.currentVolume = seekbar.getProgress();
		this.control.volumeTracking = false;
		// Restarts the three-second hide countdown after the drag.
		MyMedioControl.hideCounter++;
		this.control.uiHandler.postDelayed(new HideControlTask(this.control,
				MyMedioControl.hideCounter), 3 * 1000);
	}
}
