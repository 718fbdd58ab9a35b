/*
 * Toggles mute on the music stream when the volume control is clicked and keeps the volume seek
 * bar and icon in step. It then schedules a follow-up task on uiHandler 3 seconds later, tagged
 * with a freshly incremented hideCounter.
 */
package com.zalvafen.video.cctvvariety.view;

import android.media.AudioManager;
import android.view.View;

import com.zalvafen.video.cctvvariety.R;

/** 音量控制的点击监听器 */
final class VolumeClickListener implements View.OnClickListener
{
	/**
	 * 
	 * {@inheritDoc}
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Any volume above 0 counts as audible and gets muted. At 0 a click restores
		// currentVolume instead.
		if (this.control.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
		{
			this.control.volumeSeekBar.setProgress(0);// 滑块置0
			this.control.volumeIcon.setImageResource(R.drawable.media_vol_mute);// 显示静音图片
			this.control.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);// 置音量为0
		}
		else
		{
			this.control.volumeSeekBar.setProgress(this.control
					.currentVolume);// 还原滑块位置
			this.control.volumeIcon.setImageResource(R.drawable.media_vol);// 显示标准图片
			this.control.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.control.currentVolume, AudioManager.FLAG_PLAY_SOUND);// 还原音量
		}
		// Incrementing hideCounter turns any earlier pending HideControlTask into a no-op, because
		// each task compares its captured number with the current value. When the controller is
		// hidden, DelayedHide is scheduled instead and may show the controller.
		if (this.control.isControllerPopupShowing())
		{
			MyMedioControl.hideCounter++;
			this.control.uiHandler.postDelayed(new HideControlTask(
					this.control, MyMedioControl.hideCounter), 3 * 1000);
		}
		else
		{
			MyMedioControl.hideCounter++;
			this.control.uiHandler.postDelayed(new DelayedHide(
					this.control, MyMedioControl.hideCounter), 3 * 1000);
		}
	}

	/**
	 * @param myMedioControl 所在的控制条视图
	 */
	VolumeClickListener(MyMedioControl myMedioControl)
	{
		this.control = myMedioControl;
	}

	/** 所在的控制条视图 */
	final MyMedioControl control;
}
