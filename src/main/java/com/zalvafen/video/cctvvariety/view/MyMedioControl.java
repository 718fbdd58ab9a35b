/*
 * Builds and drives a playback controller made of two popup windows over a video view: a bottom
 * bar with seek bar, time labels, buffering spinner and transport buttons, and a top bar for the
 * music stream volume. The activity constructor inflates both layouts, wires this object as the
 * click listener and registers it with the video view. refreshProgress reads position, duration
 * and buffer percentage from the video view, maps them onto a 0..1000 seek bar, moves the view
 * between states 2 and 3, and enables or locks the buttons to match. Clicks, volume keys and the
 * volume icon each post a delayed hide task carrying a freshly incremented counter, and release()
 * drops every pending task before closing the popups. playMode ("program", "live" or "local")
 * decides which buttons may stay usable.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.MediaPlayerActivity;
import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;

import java.util.Formatter;
import java.util.Locale;

public class MyMedioControl extends View implements View.OnClickListener,
		PlayerController {
	public String tag = "MyMedioControl";
	/**
	 * Set by setControlsState; while true, onClick ignores every button.
	 */
	boolean isSuspended;
	/** 正在拖动播放进度条或音量条 */
	boolean seeking;
	boolean volumeTracking;
	/**
	 * While true, onClick ignores clicks, refreshProgress skips all work and returns 0, and
	 * setControllerButtonEnabled changes nothing.
	 */
	boolean isBlocked;
	// tokens that let only the latest delayed hide task act
	static int hideCounter = 0;
	static int volumeHideCounter = 0;
	/**
	 * Measured size of the video view, captured on the first switch to display size and restored
	 * when leaving it; 0 and 0 mean nothing has been captured yet.
	 */
	private int savedWidth = 0;
	private int savedHeight = 0;
	/**
	 * Read only through isShowAllowed.
	 */
	boolean onPause = false;

	/**
	 * Holds one of three lowercase values written by setPlayMode; it starts as "program".
	 */
	private String playMode = "program";

	MyVideoView videoView;
	private MyWebView webView;

	private MediaPlayerActivity activity = null;

	private Handler eventHandler;
	Handler uiHandler;
	private int maxVolume;
	private StringBuilder timeBuilder;
	private Formatter formatter;
	private PopupWindow controllerPopup;

	public ProgressBar bufferProgressBar;
	public TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private Button backButton;
	private Button volumeButton;
	Button retreatButton;
	public Button stopButton;
	Button advanceButton;
	AudioManager audioManager;
	Button fullscreenButton;
	private PopupWindow volumePopup;
	SeekBar volumeSeekBar;
	ImageView volumeIcon;

	/**
	 * Toggles mute. A non-zero slider level is remembered in currentVolume before slider and
	 * stream drop to 0; a zero slider restores the remembered level. The stream itself changes
	 * only in normal ringer mode, so in silent or vibrate mode only the slider and icon move.
	 */
	private OnClickListener volumeIconListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (volumeSeekBar.getProgress() != 0) {
				currentVolume = volumeSeekBar.getProgress();
				volumeSeekBar.setProgress(0);
				volumeIcon.setImageResource(R.drawable.media_vol_mute);
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							AudioManager.FLAG_PLAY_SOUND);
				}
			} else {
				volumeSeekBar.setProgress(currentVolume);
				volumeIcon.setImageResource(R.drawable.media_vol);
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentVolume, AudioManager.FLAG_SHOW_UI);
				}

			}

			// With the controller bar up, a bar hide task is posted; otherwise a volume-only hide
			// task is posted. Each gets its own incremented counter.
			if (isControllerPopupShowing()) {
				uiHandler.postDelayed(new HideControlTask(
						MyMedioControl.this, ++hideCounter), 3000);
			} else {
				uiHandler.postDelayed(new DelayedHide(MyMedioControl.this,
						++volumeHideCounter), 3000);
			}

		}
	};

	/**
	 * The XML constructors only call super, so the popups, handlers and widgets stay null; only
	 * the activity constructor below builds them.
	 */
	public MyMedioControl(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyMedioControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MyMedioControl(final MediaPlayerActivity activity,
			MyVideoView videoView, MyWebView webView, Handler eventHandler) {
		super(activity);

		this.videoView = videoView;
		this.webView = webView;
		this.eventHandler = eventHandler;
		this.uiHandler = new Handler();
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		timeBuilder = new StringBuilder();
		formatter = new Formatter(timeBuilder, Locale.getDefault());
		// Registers this controller with the video view.
		this.videoView.setWebViewAndControllerShown(this);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// popup with controller
		View controllerView = inflater.inflate(R.layout.videocontrol, null);
		controllerPopup = new PopupWindow(controllerView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		bufferProgressBar = (ProgressBar) controllerView
				.findViewById(R.id.video_pro);
		currentTimeView = (TextView) controllerView
				.findViewById(R.id.cur_time);
		totalTimeView = (TextView) controllerView.findViewById(R.id.tol_time);
		seekBar = (SeekBar) controllerView.findViewById(R.id.video_seekbar);
		// A 0..1000 scale lets refreshProgress store per-mille of the duration, and a buffer
		// percentage times 10 fits the same scale.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(
				MyMedioControl.this));

		backButton = (Button) controllerView.findViewById(R.id.land_back_btn);
		volumeButton = (Button) controllerView
				.findViewById(R.id.land_show_vol);
		retreatButton = (Button) controllerView
				.findViewById(R.id.land_retr_btn);
		stopButton = (Button) controllerView.findViewById(R.id.land_stop_btn);
		advanceButton = (Button) controllerView.findViewById(R.id.land_adv_btn);
		fullscreenButton = (Button) controllerView
				.findViewById(R.id.land_full_btn);

		backButton.setOnClickListener(this);
		volumeButton.setOnClickListener(this);
		retreatButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		advanceButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);

		// popup with volume view
		View volumeView = inflater.inflate(R.layout.land_vol_view, null);
		volumePopup = new PopupWindow(volumeView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		volumeSeekBar = (SeekBar) volumeView.findViewById(R.id.vol_seekbar);
		volumeSeekBar.setMax(maxVolume);
		// The slider starts at the current stream level; in silent or vibrate ringer mode it is
		// forced to 0 and the music stream is muted so slider and stream agree.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int ringerMode = audioManager.getRingerMode();
		Logger.log(tag,
				"mAudioManager.getRingerMode() = " + ringerMode);
		if (ringerMode == AudioManager.RINGER_MODE_SILENT
				|| AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
			currentVolume = 0;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
					AudioManager.FLAG_PLAY_SOUND);
		}
		volumeSeekBar.setProgress(currentVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(
				MyMedioControl.this));

		volumeIcon = (ImageView) volumeView.findViewById(R.id.media_vol_icon);
		volumeIcon.setOnClickListener(volumeIconListener);

	}

	/**
	 * Converts milliseconds to text. Example: 3725000 ms gives 3725 s, shown as 1:02:05; 65000 ms
	 * has no hours and is shown as 01:05. The shared builder is cleared first so the formatter
	 * output holds only this value.
	 */
	final String formatTime(int time) {
		time /= 1000;
		int seconds = time % 60;
		int minutes = (time / 60) % 60;
		int hours = time / 3600;
		timeBuilder.setLength(0);
		return hours > 0 ? (formatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString()) : (formatter.format("%02d:%02d", minutes,
				seconds).toString());
	}

	/**
	 * Anchors the bar to the bottom of the video view; any Throwable from showing it is swallowed,
	 * so a failed show leaves the bar hidden.
	 */
	public void showController() {
		try {
			if (videoView != null && controllerPopup != null) {
				controllerPopup.showAtLocation(videoView, Gravity.BOTTOM, 0, 0);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Resyncs the slider from the stream first, so the popup always opens at the current system
	 * level; it appears at the top, 30 px down.
	 */
	private void toggleVolumePopup() {
		setVolumeSeekProgress();
		if (isVolumePopupShowing()) {
			volumePopup.dismiss();
		} else if (volumePopup != null) {
			volumePopup.showAtLocation(videoView, Gravity.TOP, 0, 30);
		}
	}

	/**
	 * Returns the clamped position, or 0 when there is no video view, the controller is blocked,
	 * or the view is in state 4 or 5. Example: position 30000 and duration 120000 give
	 * 1000*30000/120000 = 250 on the seek bar.
	 */
	final int refreshProgress() {
		int position = 0;
		if (this.videoView != null && !isBlocked
				&& this.videoView.getCurrentViewState() != 5
				&& this.videoView.getCurrentViewState() != 4) {
			position = this.videoView.getCurrentPosition();
			int duration = this.videoView.getDuration();
			// Clamping keeps the per-mille value at or below 1000.
			if (position > duration)
				position = duration;
			if (this.seekBar != null) {
				if (duration > 0) {
					// Long arithmetic is needed because 1000*position overflows an int past
					// 2147483 ms, about 35.8 minutes.
					long pos = 1000L * position / duration;
					this.seekBar.setProgress((int) pos);
				}
				int percent = this.videoView.getBufferPercentage();
				Logger.log(tag,
						"setProgress()->CurrentPosition = " + position
								+ " , Duration = " + duration + ",VideoState:"
								+ this.videoView.getCurrentViewState() + ",buffer:"
								+ percent);
				// Taken in local mode, or when the buffer percentage is 0 or less, or 100 or more;
				// any percentage in between counts as still buffering and goes to the else branch.
				if (playMode.equals("local") || percent <= 0 || percent >= 100) {
					// In state 2 the bar is kept on screen: a new hide task is posted if it is
					// showing, otherwise it is shown.
					if (this.videoView.getCurrentViewState() == 2) {
						if (this.isControllerPopupShowing())
							this.uiHandler.postDelayed(new HideControlTask(
									MyMedioControl.this, ++hideCounter), 3000);
						else
							showController();
					}
					// State 2 with a full buffer moves the view on to state 3.
					if (this.videoView.getCurrentViewState() == 2
							&& percent == 100)
						this.videoView.setCurrentViewState(
								3, "setProgress()");
					// Example: 45 percent buffered puts the secondary progress at 450 of 1000.
					this.seekBar.setSecondaryProgress(percent * 10);
					if (this.totalTimeView != null && duration > 0)
						this.totalTimeView.setText(formatTime(duration));
					// The spinner is hidden only once a positive position is known.
					if (this.currentTimeView != null && position > 0) {
						bufferProgressBar.setVisibility(View.GONE);
						this.currentTimeView.setText(formatTime(position));
					}
					// In live mode with a full buffer the current-time label is blanked instead.
					if (playMode.equals("live") && percent == 100) {
						this.bufferProgressBar.setVisibility(View.GONE);
						this.currentTimeView.setText("");
					}
					// Buttons are enabled only in state 3, which also restores the stop
					// background.
					if (this.videoView.getCurrentViewState() == 3) {
						setControllerButtonEnabled(true);
						this.stopButton
								.setBackgroundResource(R.drawable.land_stop_btn_selector);
					} else {
						setControllerButtonEnabled(false);
					}
				} else {
					// still buffering: show the buffering text and lock the buttons
					this.videoView.setCurrentViewState(2, "setProgress()");
					this.seekBar.setSecondaryProgress(percent * 10);
					if (this.currentTimeView != null) {
						this.currentTimeView.setText(R.string.video_buffering);
						bufferProgressBar.setVisibility(View.VISIBLE);
					}
					setControllerButtonEnabled(false);
					if (this.isControllerPopupShowing())
						this.uiHandler.postDelayed(new HideControlTask(
								MyMedioControl.this, ++hideCounter), 3000);
					else
						showController();
				}
			}
		}

		return position;
	}

	/**
	 * Dismisses both popups but leaves pending handler tasks in place; release() removes those.
	 */
	public final void hide() {
		try {
			if (controllerPopup != null)
				controllerPopup.dismiss();
			if (volumePopup != null)
				volumePopup.dismiss();
		} catch (Throwable e) {
		}
	}

	/**
	 * In a playback state this refreshes once, starts progressUpdater after 1 s, shows the bar and
	 * posts a 3000 ms hide. A timeout above 1 posts a further hide task with a higher counter.
	 */
	public final void show(int timeout) {
		if (this.videoView.isInPlaybackState()) {
			refreshProgress();
			this.uiHandler.postDelayed(progressUpdater, 1000);
			showController();
			this.uiHandler.postDelayed(new HideControlTask(this,
					++hideCounter), 3000);
		}
		if (timeout > 1)
			this.uiHandler.postDelayed(new HideControlTask(this,
					++hideCounter), timeout);
		// Buttons follow the view state: 3 enables them; 4 locks them but leaves stop clickable
		// with the play background; 5 resets the seek bar and both labels to 00:00 and shows the
		// play background; any other state locks them.
		if (videoView.getCurrentViewState() == 3) {
			setControllerButtonEnabled(true);
		} else if (videoView.getCurrentViewState() == 4) {
			setControllerButtonEnabled(false);
			stopButton.setBackgroundResource(R.drawable.land_play_btn_selector);
			stopButton.setEnabled(true);
		} else if (videoView.getCurrentViewState() == 5) {
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
			totalTimeView.setText("00:00");
			currentTimeView.setText("00:00");
			setControllerButtonEnabled(false);
			setButtonBackgroundonCompletion();
		} else {
			setControllerButtonEnabled(false);
		}
	}

	/** 暂停时(onPause)不再自动显示控制条 */
	final boolean isShowAllowed() {
		return !onPause;
	}

	/** 0 使控制条按钮可用，其他值挂起按钮 */
	public final void setControlsState(int state) {
		isSuspended = state != 0;
	}

	public final boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public final void switchToLandscape() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** 退出播放时停止定时任务并关闭弹出的控制条 */
	public final void release() {
		// Removes every pending runnable and message on uiHandler, including progressUpdater and
		// all hide tasks, before closing the popups.
		uiHandler.removeCallbacksAndMessages(null);
		hide();
	}

	public final void dismissController() {
		// Unlike hide(), this has no null check and needs the popups built by the activity
		// constructor.
		this.controllerPopup.dismiss();
	}

	public final void dismissVolumePopup() {
		this.volumePopup.dismiss();
	}

	public final boolean isControllerPopupShowing() {
		return this.controllerPopup != null && this.controllerPopup.isShowing();
	}

	public final boolean isVolumePopupShowing() {
		return this.volumePopup != null && this.volumePopup.isShowing();
	}

	public final void showControllerDefault() {
		show(3000);
	}

	@Override
	public final boolean isFullScreen() {
		// Reports whether the controller bar is visible, not the video scale.
		return isControllerPopupShowing();
	}

	/**
	 * Posted after 1 s by show() and at once by setPauseOrPlay().
	 */
	Runnable progressUpdater = new PeriodicUpdater(MyMedioControl.this);

	/**
	 * Last known music stream level, kept between 0 and maxVolume by setVolumeByKeys, and the
	 * level the volume icon restores on unmute.
	 */
	int currentVolume;

	@Override
	public void onClick(View v) {
		// Every accepted click, whatever the button, ends by posting a 3000 ms hide task.
		if (!isBlocked && !isSuspended) {
			switch (v.getId()) {
			case R.id.land_back_btn:
				// The back button only sends message 226 to the event handler.
				eventHandler.sendEmptyMessage(226);
				break;

			case R.id.land_show_vol:
				toggleVolumePopup();
				break;

			// Not available in live mode. In state 3 the buttons lock, stop shows its disabled
			// background, the view enters state 2 and playback seeks 15000 ms back; in state 4 it
			// only seeks.
			case R.id.land_retr_btn:
				if (!playMode.equals("live")) {
					if (videoView.getCurrentViewState() == 3) {
						setControllerButtonEnabled(false);
						this.stopButton
								.setBackgroundResource(R.drawable.land_stop_btn_disable);
						videoView.setCurrentViewState(2,
								"onClick(View v)");
						videoView.seekTo(videoView.getCurrentPosition()
								- 15000);
					} else if (videoView.getCurrentViewState() == 4)
						videoView.seekTo(videoView.getCurrentPosition()
								- 15000);
				}
				break;
			case R.id.land_stop_btn:
				// In live mode the stop button sends 228 instead of pausing or resuming.
				if (playMode.equals("live")) {
					eventHandler.sendEmptyMessage(228);
				} else {
					setPauseOrPlay();
				}

				break;
			// Mirrors the retreat case, seeking 15000 ms forward.
			case R.id.land_adv_btn:
				if (!playMode.equals("live")) {
					if (videoView.getCurrentViewState() == 3) {
						setControllerButtonEnabled(false);
						this.stopButton
								.setBackgroundResource(R.drawable.land_stop_btn_disable);
						videoView.setCurrentViewState(2,
								"onClick(View v)");
						videoView.seekTo(videoView.getCurrentPosition()
								+ 15000);
					} else if (videoView.getCurrentViewState() == 4)
						videoView.seekTo(videoView.getCurrentPosition()
								+ 15000);
				}
				break;
			case R.id.land_full_btn:
				setVideoScale();
				break;
			}
			uiHandler.postDelayed(new HideControlTask(this, ++hideCounter),
					3000);
		}
	}

	public void setButtonBackgroundonCompletion() {
		stopButton.setEnabled(true);
		stopButton.setBackgroundResource(R.drawable.land_play_btn_selector);
	}

	/**
	 * In live mode retreat, advance, seek bar and stop are then forced off, so only the fullscreen
	 * button follows the flag. Back and volume buttons are never touched, and nothing changes
	 * while blocked.
	 */
	public void setControllerButtonEnabled(boolean enabled) {
		if (!isBlocked) {
			this.stopButton.setEnabled(enabled);
			this.seekBar.setEnabled(enabled);
			this.retreatButton.setEnabled(enabled);
			this.advanceButton.setEnabled(enabled);
			this.fullscreenButton.setEnabled(enabled);
			if (playMode.equals("live")) {
				this.retreatButton.setEnabled(false);
				this.advanceButton.setEnabled(false);
				this.seekBar.setEnabled(false);
				this.stopButton.setEnabled(false);
			}
		}
	}

	@Override
	public void setController_GONE() {
		hide();
	}

	@Override
	public void setController_VISIBLE() {
		show(3000);
	}

	/**
	 * Sends 228, disables stop and fills the current-time label from the video_buffer string with
	 * its first "%d" replaced by the buffer percentage, for example 40.
	 */
	public void setLivePlay() {
		this.eventHandler.sendEmptyMessage(228);
		this.stopButton.setEnabled(false);
		this.stopButton
				.setBackgroundResource(R.drawable.land_stop_btn_disable);
		this.currentTimeView.setText(this.activity.getResources().getString(
				R.string.video_buffer) .replaceFirst("%d", videoView.getBufferPercentage()+""));
	}

	public void setOnPause(boolean onPause) {
		Logger.log(tag, "setOnPause = "
				+ onPause);
		this.onPause = onPause;
	}

	/**
	 * A completed video sends 228. State 3 pauses and shows the play background with stop still
	 * clickable. State -1 asks the activity with message 229. Any other state resumes playback.
	 */
	public void setPauseOrPlay() {
		Logger.log(tag,
				"setPauseOrPlay Head   mVideoView.IsCompleted()= "
						+ videoView.isCompleted() + ",isPlaying:"
						+ videoView.isPlaying());
		if (this.videoView.isCompleted()) {
			this.eventHandler.sendEmptyMessage(228);
		} else if (this.videoView.getCurrentViewState() == 3) {
			setControllerButtonEnabled(false);
			this.videoView.pause(1);
			this.stopButton
					.setBackgroundResource(R.drawable.land_play_btn_selector);
			this.stopButton.setEnabled(true);
		} else if (this.videoView.getCurrentViewState() == -1) {
			this.activity.sendEmptyMessage(229);
		} else {
			// Resuming from a saved position seeks there, enters state 2, clears the saved
			// position and locks the buttons until refreshProgress sees the buffer fill; a plain
			// resume enables them at once.
			if (this.activity.getSavedPosition() > 0) {
				this.videoView.seekTo(this.activity.getSavedPosition());
				this.videoView.start();
				this.videoView.setCurrentViewState(2,
						"setPauseOrPlay()");
				this.activity.resetSavedPosition();
				setControllerButtonEnabled(false);
				this.stopButton
						.setBackgroundResource(R.drawable.land_stop_btn_selector);
			} else {
				this.videoView.start();
				setControllerButtonEnabled(true);
				this.stopButton
						.setBackgroundResource(R.drawable.land_stop_btn_selector);
			}

			// Both resume paths send 230 and start progress polling immediately.
			this.eventHandler.sendEmptyMessage(230);
			this.uiHandler.post(progressUpdater);
		}
	}

	/**
	 * Matching ignores case. All three modes leave stop disabled, with live using the disabled
	 * background; an unrecognised mode leaves playMode as it was.
	 */
	public void setPlayMode(String mode) {
		Logger.log(tag, "setPlayMode playMode = "
				+ mode);
		if (mode.toLowerCase().equals("live")) {
			this.playMode = "live";
			if (stopButton != null) {
				stopButton
						.setBackgroundResource(R.drawable.land_stop_btn_disable);
				stopButton.setEnabled(false);
			}
		} else if (mode.toLowerCase()
				.equals("program")) {
			this.playMode = "program";
			if (stopButton != null) {
				stopButton
						.setBackgroundResource(R.drawable.land_stop_btn_selector);
				stopButton.setEnabled(false);
			}
		} else if (mode.toLowerCase()
				.equals("local")) {
			this.playMode = "local";
			if (stopButton != null) {
				stopButton
						.setBackgroundResource(R.drawable.land_stop_btn_selector);
				stopButton.setEnabled(false);
			}
		}
	}

	/**
	 * Toggles between display size and the saved size. The measured size is captured only while
	 * savedWidth and savedHeight are both 0, so every later switch back restores that first
	 * capture.
	 */
	public void setVideoScale() {

		if (videoView.isFullScreen()) {
			videoView.setVideoScale(savedWidth, savedHeight);
			fullscreenButton
					.setBackgroundResource(R.drawable.land_full_btn_selector);
			videoView.setFullScreen(false);
		} else {
			if (savedWidth == 0 && savedHeight == 0) {
				savedHeight = videoView.getMeasuredHeight();
				savedWidth = videoView.getMeasuredWidth();
			}
			videoView.setVideoScale(activity.getDisplayWidth(), activity.getDisplayHeight());
			fullscreenButton
					.setBackgroundResource(R.drawable.land_scale_btn_selector);
			videoView.setFullScreen(true);
		}
	}

	/**
	 * Opens the volume popup if it is hidden, resyncs from the stream, then steps by 2. Example:
	 * with maxVolume 15 and level 14, volume up gives 16, clamped to 15; other key codes only
	 * rewrite the current level.
	 */
	public void setVolumeByKeys(KeyEvent event) {

		if (!isVolumePopupShowing())
			toggleVolumePopup();
		setVolumeSeekProgress();
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			currentVolume += 2;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			currentVolume -= 2;
		}
		currentVolume = currentVolume <= 0 ? 0 : currentVolume;
		currentVolume = currentVolume > maxVolume ? maxVolume : currentVolume;
		volumeSeekBar.setProgress(currentVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				AudioManager.FLAG_PLAY_SOUND);
		if (currentVolume == 0) {
			volumeIcon.setImageResource(R.drawable.media_vol_mute);
		} else {
			volumeIcon.setImageResource(R.drawable.media_vol);
		}
		// Hide scheduling matches the volume icon listener.
		if (isControllerPopupShowing())
			uiHandler.postDelayed(new HideControlTask(MyMedioControl.this,
					++hideCounter), 3000);
		else
			uiHandler.postDelayed(new DelayedHide(MyMedioControl.this,
					++volumeHideCounter), 3000);

	}

	/**
	 * Updates currentVolume and the slider only when the stream level was changed elsewhere.
	 */
	public void setVolumeSeekProgress() {
		if (currentVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volumeSeekBar != null)
				volumeSeekBar.setProgress(currentVolume);
		}
	}

	@Override
	public void setWebView_GONE() {
		// Acts only when visibility differs and the activity's source is not "externalpages"; from
		// that source the web view is left as is.
		if (webView.isShown()
				&& !"externalpages".equals(activity.getFromPlace())) {
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setWebView_VISIBLE() {
		// Same guard as setWebView_GONE, in the other direction.
		if (!webView.isShown()
				&& !"externalpages".equals(activity.getFromPlace())) {
			webView.setVisibility(View.VISIBLE);
		}
	}

}
