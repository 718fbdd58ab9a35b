/*
 * A VideoView that keeps its own play-state number beside the player and logs every change of it.
 * perPosition serves as the prepared flag: start picks state 2 or 3 from it, and stopVideo clears
 * it. Callers set the states that the view does not set itself, such as 5 and -1.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zalvafen.video.cctvvariety.log.Logger;

/**
 * 播放视图，记录播放状态: -1 出错, 0 加载, 2 准备/缓冲, 3 播放, 4 暂停, 5 停止.
 */
public class MyVideoView extends VideoView {

	/**
	 * Starts at 0, which the class comment calls loading.
	 */
	private int currentViewState = 0;
	private int perPosition = 0;
	private boolean fullScreen = false;
	private PlayerController controller;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentViewState() {
		return currentViewState;
	}

	public void setCurrentViewState(int state, String caller) {
		Logger.log("MyVideoView", caller + " state " + currentViewState + " -> " + state);
		currentViewState = state;
	}

	/** onPrepared后置1，之后才刷新播放进度 */
	public void setPerPosition(int position) {
		// Any positive value counts as prepared.
		perPosition = position;
	}

	public boolean isPrepared() {
		return perPosition > 0;
	}

	/** 开始播放: 准备好之前为状态2, 之后为状态3 */
	@Override
	public void start() {
		super.start();
		// Example: start before setPerPosition(1) gives state 2; start after it gives 3.
		setCurrentViewState(isPrepared() ? 3 : 2, "start()");
	}

	/** 暂停并进入状态4 */
	public void pause(int caller) {
		super.pause();
		setCurrentViewState(4, "pause(" + caller + ")");
	}

	/** 暂停直播，状态由调用者设置 */
	public void pausePlayback() {
		// Unlike pause(int), this leaves the state number unchanged.
		super.pause();
	}

	public void stopVideo() {
		stopPlayback();
		// Cleared so the next start reports 2 until preparation marks it again. The state number
		// is not touched, so isCompleted answers as the caller last set it.
		perPosition = 0;
	}

	public boolean isCompleted() {
		return currentViewState == 5;
	}

	public boolean isInPlaybackState() {
		return currentViewState == 2 || currentViewState == 3 || currentViewState == 4;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setVideoScale(int width, int height) {
		// Edits the current layout params in place, so the view must already have them from a
		// parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	public void setWebViewAndControllerShown(PlayerController controller) {
		this.controller = controller;
	}

	/** 点击视频时显示或隐藏控制条 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press toggles: a full-screen controller is hidden, otherwise it is shown.
		if (controller != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controller.isFullScreen()) {
				controller.setController_GONE();
			} else {
				controller.setController_VISIBLE();
			}
		}
		// Every touch is consumed, even without a controller, so none passes on to other views.
		return true;
	}
}
