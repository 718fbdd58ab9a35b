/*
 * Plays one video in a video view, with a web view beside it for ad pages and a side panel for a
 * quiz, all driven by a bundle of URLs and flags from the starting intent. onCreate wires the
 * views, the script bridge and the controller, restores the arguments and calls startPlayback. The
 * media player then reports back through onPrepared, onCompletion and onError, which move the
 * video view's numeric state and update the controller. Numbered messages from the error, back-key
 * and start paths go to the handler built in onCreate, and the MessageDispatcher methods forward
 * to it too. The resume position lives in savedPosition and in mediaData under "curpositon", and
 * survives recreation through onSaveInstanceState and restoreArguments.
 */
package com.zalvafen.video.cctvvariety;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrabex.report.StatService;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.MessageDispatcher;
import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.bridge.ProxyBridge;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.QuizOption;
import com.zalvafen.video.cctvvariety.view.DialogFactory;
import com.zalvafen.video.cctvvariety.view.MyMedioControl;
import com.zalvafen.video.cctvvariety.view.MyPanel;
import com.zalvafen.video.cctvvariety.view.MyVideoView;
import com.zalvafen.video.cctvvariety.view.MyWebView;
import com.zalvafen.video.cctvvariety.view.PanelListener;
import com.zalvafen.video.cctvvariety.view.Refreshable;

import java.util.List;

public class MediaPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MessageDispatcher, Refreshable, PanelListener {

	/**
	 * Static, so every instance shares it; onCreate clears it and onDestroy sets it.
	 */
	static Boolean destroyed = false;
	String detailUrl;
	/**
	 * onCreate finishes the activity when this is null; the first entry is loaded at start and the
	 * last when playback completes, so it needs at least one entry.
	 */
	String[] adPages;

	private String videoUrl;
	private String playMode;
	String fromPlace;

	ImageView loadingImage;

	MyVideoView videoView;
	MyWebView webView;

	Handler handler;
	AudioManager audioManager;

	MyMedioControl controller;

	private Display display;
	private Intent intent;
	String audioType = "voice";
	int questionIndex = 0;
	private final String tag = "MediaPlayerActivity";

	Bundle mediaData;
	/**
	 * -1 means no position to resume at; the saved-state path and onStart set it, and
	 * onCompletion, onPrepared and resetSavedPosition put it back to -1.
	 */
	private int savedPosition = -1;

	int switcherState = 0;
	/**
	 * Set when leaving through stopBeforeBack, so that the onPause that follows skips its
	 * pause-and-reset work.
	 */
	boolean isBack = false;
	private String contentId;

	/**
	 * Reads the playback fields from the intent's bundle first. When a saved state exists, it
	 * replaces mediaData with the saved bundle and reads the same keys again, so the saved values
	 * win. Only that second path restores a position; a fresh start keeps -1.
	 */
	void restoreArguments(Bundle icicle) {

		if (mediaData != null) {
			videoUrl = mediaData.getString("videoURL");
			detailUrl = mediaData.getString("detailURL");
			fromPlace = mediaData.getString("fromPlace");
			playMode = mediaData.getString("playMode");
			adPages = mediaData.getStringArray("adPage");
			contentId = mediaData.getString("contentid");
		}

		if (icicle != null) {
			// onSaveInstanceState always stores this bundle, so it is expected to be present
			// whenever icicle is not null.
			mediaData = icicle.getBundle("mediadata");

			videoUrl = mediaData.getString("videoURL");
			detailUrl = mediaData.getString("detailURL");
			fromPlace = mediaData.getString("fromPlace");
			playMode = mediaData.getString("playMode");
			adPages = mediaData.getStringArray("adPage");
			contentId = mediaData.getString("contentid");
			savedPosition = mediaData.getInt("curpositon");
		}
	}

	/**
	 * Needs videoUrl, playMode and a non-empty adPages, all set by restoreArguments. It puts the
	 * controller into its loading look, sets state 0 and starts loading the path.
	 */
	final void startPlayback() {

		Logger.debug(tag, " videoURL: " + videoUrl + "\n" + " adPage: " + adPages[0] + "\n" + " detailURL: " + detailUrl
				+ "\n" + " fromPlace: " + fromPlace + "\n" + " playMode: " + playMode + "\n" + " contentId: "
				+ contentId + "\n" + " curpositon: " + savedPosition);

		// The statistics event is sent only when the debug flag is set, and any exception it
		// throws is logged instead of ending playback.
		if (AppConfig.debugEnabled) {
			try {
				StatService.onEvent("0020020010", "视频播放");
			} catch (Exception e) {
				Logger.debug(tag, e.toString());
			}
		}
		if (playMode.toLowerCase().equals("local")) {
			videoUrl = videoUrl.startsWith("file:///") ? videoUrl : "file:///" + videoUrl;
		}


		controller.currentTimeView.setText(R.string.video_loading);
		controller.bufferProgressBar.setVisibility(View.VISIBLE);
		controller.setPlayMode(playMode);

		// The loading look set above is cleared only by onPrepared, and only if the state is 2 or
		// 3 by the time the player is prepared.
		videoView.setCurrentViewState(0, "loadingVideo()");
		videoView.setVideoPath(videoUrl);
		videoView.requestFocus();
		videoView.start();
	}

	/**
	 * Builds the quiz panel from parsed configuration: the title, the first question with up to
	 * four answer buttons, and a flipper of winners. It needs at least one entry in
	 * ConfigParser.questions, and it leaves questionIndex at 1 so that the next question read
	 * follows the one shown.
	 */
	void initPanel() {
		int index = 0;
		panel.setPanelListener(this);
		rightTitleText = (TextView) findViewById(R.id.right_switcher_title_textview);
		closeButton = (Button) findViewById(R.id.right_switcher_button_close);
		questionsText = (TextView) findViewById(R.id.right_switcher_questions_textview);
		prizesFlipper = (ViewFlipper) findViewById(R.id.right_switcher_prizes_viewflipper);
		winningUsersText = (TextView) findViewById(R.id.right_switcher_winning_users_textview);
		answerButtonA = (Button) findViewById(R.id.right_switcher_button_a);
		answerButtonB = (Button) findViewById(R.id.right_switcher_button_b);
		answerButtonC = (Button) findViewById(R.id.right_switcher_button_c);
		answerButtonD = (Button) findViewById(R.id.right_switcher_button_d);
		answerButtons = new Button[] { answerButtonA, answerButtonB, answerButtonC, answerButtonD };
		questionIndex = 0;
		rightTitleText.setText(ConfigParser.quizTitle);
		closeButton.setOnClickListener(new PanelCloseClickListener(this));
		questionsText.setText(ConfigParser.questions.get(questionIndex).getContent());
		List<QuizOption> options = ConfigParser.questions.get(questionIndex).getOptions();
		// Buttons beyond the option count keep their current state; with 3 options, A to C are
		// filled and D is left untouched.
		int length = Math.min(options.size(), answerButtons.length);
		Logger.debug(tag, "length[" + length + "], list.size()[" + options.size() + "],button_array.length["
				+ answerButtons.length + "]");
		for (int i = 0; i < length; i++) {
			String questionId = ConfigParser.questions.get(questionIndex).getId();
			answerButtons[i].setVisibility(View.VISIBLE);
			answerButtons[i].setText(options.get(i).getText());
			answerButtons[i].setOnClickListener(new QuestionOptionClickListener(this, this, questionId,
					options.get(i)));
		}
		int size = ConfigParser.winningUsers.size();
		if (size > 0) {
			winningUsersText.setVisibility(View.VISIBLE);
			prizesFlipper.removeAllViews();
			// With more than two winners, each page holds a pair of names and the flipper animates
			// between pages; 5 winners give the pages 0+1, 2+3 and 4.
			if (size > 2) {
				prizesFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
				prizesFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
				// each flipper page shows up to two winners
				for (; index < size; index++) {
					TextView view = new TextView(this);
					StringBuffer buffer = new StringBuffer();
					buffer.append(ConfigParser.winningUsers.get(index));
					if (index + 1 < size) {
						// The pre-increment consumes the partner, so the loop's own increment
						// moves on to the next pair.
						buffer.append("\n").append(ConfigParser.winningUsers.get(++index));
					}
					view.setText(buffer.toString());
					prizesFlipper.addView(view);
				}
			} else {
				// One or two winners fit on a single page, so any earlier animations are cleared.
				prizesFlipper.setInAnimation(null);
				prizesFlipper.setOutAnimation(null);
				TextView view = new TextView(this);
				StringBuffer buffer = new StringBuffer();
				buffer.append(ConfigParser.winningUsers.get(0));
				if (size == 2) {
					buffer.append("\n").append(ConfigParser.winningUsers.get(1));
				}
				view.setText(buffer.toString());
				prizesFlipper.addView(view);
			}
		}
		questionIndex++;
	}

	/** 返回前停止播放并释放控制条 */
	final void stopBeforeBack() {
		// The flag is set before stopping so that the onPause triggered by leaving does not pause
		// or reset the controls a second time.
		isBack = true;
		if (videoView != null) {
			videoView.stopVideo();
		}
		if (controller != null) {
			controller.release();
		}
	}

	/** 第一个广告页加载后，之后的页面加载完成时显示控制条 */
	final void onAdPageLoaded() {
		switcherState = 1;
	}

	public final void showErrorDialog() {
		// Disables the controls and clears the loading look and the time, then shows error dialog
		// 113, whose retry action is handled by a ControlBackListener.
		controller.setControllerButtonEnabled(false);

		controller.bufferProgressBar.setVisibility(View.GONE);
		controller.currentTimeView.setText("00:00");
		DialogFactory factory = new DialogFactory(this);
		factory.setRetryHandler(new ControlBackListener(this));
		factory.showErrorCode(113);

	}

	@Override
	public final void onPanelOpened(MyPanel panel) {
		Logger.debug(tag, "Panel [" + getResources().getResourceEntryName(panel.getId()) + "] closed");
		// Winners stop flipping while the panel is open; onPanelClosed restarts them only when
		// there are at least two pages to flip between.
		if (prizesFlipper != null && prizesFlipper.isFlipping()) prizesFlipper.stopFlipping();
	}

	@Override
	public final boolean sendMessage(Message message) {
		// The MessageDispatcher methods all forward to the handler made in onCreate; onDestroy
		// sets it to null, so calls after that throw NullPointerException.
		return handler.sendMessage(message);
	}

	@Override
	public final boolean post(Runnable action) {
		return handler.post(action);
	}

	@Override
	public final void refresh() {
		// Lets the controller toggle between pause and play.
		controller.setPauseOrPlay();
	}

	@Override
	public final void onPanelClosed(MyPanel panel) {
		Logger.debug(tag, "Panel [" + getResources().getResourceEntryName(panel.getId()) + "] opened");
		if (prizesFlipper != null && prizesFlipper.getChildCount() > 1) prizesFlipper.startFlipping();
	}

	@SuppressWarnings("deprecation")
	public final int getDisplayWidth() {
		return display.getWidth();
	}

	@Override
	public final boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	@SuppressWarnings("deprecation")
	public final int getDisplayHeight() {
		return display.getHeight();
	}

	public final String getFromPlace() {
		return fromPlace;
	}

	public final int getSavedPosition() {
		return savedPosition;
	}

	public final void resetSavedPosition() {
		savedPosition = -1;
	}

	public final String getDetailUrl() {
		return detailUrl;
	}

	Button closeButton;
	TextView rightTitleText;
	TextView questionsText;

	Button answerButtonA;
	Button answerButtonB;
	Button answerButtonC;
	Button answerButtonD;

	Button[] answerButtons;

	TextView winningUsersText;

	ViewFlipper prizesFlipper;

	MyPanel panel;

	@Override
	public void onCompletion(MediaPlayer mp) {

		Logger.debug(tag, "onCompletion Head VideoState:" + videoView.getCurrentViewState());
		if ((videoView.getCurrentViewState() == 3)
				|| (videoView.getCurrentViewState() == 2)) {
			videoView.setCurrentViewState(5, "onCompletion(MediaPlayer mp)");
			webView.loadUrl(adPages[adPages.length - 1]);
			savedPosition = -1;
			videoView.destroyDrawingCache();

			controller.setWebView_VISIBLE();
			controller.setButtonBackgroundonCompletion();
			controller.setControlsState(0);
		}
		if ("externalpages".equals(fromPlace)) loadingImage.setVisibility(View.VISIBLE);

		Logger.debug(tag, "onCompletion End VideoState:" + videoView.getCurrentViewState());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(tag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.debug(tag, "onCreate");
		super.onCreate(savedInstanceState);
		destroyed = false;
		setContentView(R.layout.videoview);
		isBack = false;

		handler = new MediaPlayerHandler(this);
		videoView = (MyVideoView) findViewById(R.id.surface_view);
		loadingImage = (ImageView) findViewById(R.id.video_loadingImage);
		panel = (MyPanel) findViewById(R.id.right_switcher_panel);

		webView = (MyWebView) findViewById(R.id.webview);
		webView.setWebViewClient(new MediaPlayerWebViewClient(this));
		// Page scripts reach a ProxyBridge under the name AliansBridge, and it shares the handler,
		// so script calls end up in the same message queue.
		webView.addJavascriptInterface(new ProxyBridge(this, handler), "AliansBridge");
		webView.setNOMotionEvent(false);
		webView.setBackgroundColor(0xFF000000);

		Drawable drawable = getResources().getDrawable(R.drawable.video_webview_scale);
		// setInitialScale takes a percentage, here the intrinsic height of a drawable resource, so
		// the value can differ with density-specific resources.
		webView.setInitialScale(drawable.getIntrinsicHeight());

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		display = getWindowManager().getDefaultDisplay();

		controller = new MyMedioControl(this, videoView, webView, handler);

		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);

		intent = getIntent();
		mediaData = intent.getBundleExtra("viewinfo");
		restoreArguments(savedInstanceState);
		// Without ad pages the activity closes at once. External pages hide the web view and start
		// the video without loading an ad page.
		if (adPages == null) {
			finish();
		} else {
			if (!"externalpages".equals(fromPlace)) {
				webView.loadUrl(adPages[0]);
			} else {
				webView.setVisibility(View.GONE);

			}

			// The controls stay disabled while the video starts loading.
			controller.setControllerButtonEnabled(false);
			startPlayback();
		}

	}

	@Override
	protected void onDestroy() {
		Logger.debug(tag, "onDestroy top");
		super.onDestroy();
		destroyed = true;
		webView.setVisibility(View.GONE);
		controller.release();
		videoView.destroyDrawingCache();
		videoView = null;
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		controller = null;
		handler = null;
		NotificationHelper.getInstance(this).cancelNotification();
		Logger.debug(tag, "onDestroy end");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error(tag, "onError what = " + what + ", extra = " + extra);

		// these error combinations are ignored
		if ((MediaPlayer.MEDIA_ERROR_UNKNOWN == what && 0 == extra)
				|| (MediaPlayer.MEDIA_ERROR_UNKNOWN == what && -1 == extra)
				|| (Integer.MIN_VALUE == what && 0 == extra)) {
			return true;
		}
		videoView.setCurrentViewState(-1, "onError(MediaPlayer mp, int what, int extra)");
		videoView.stopVideo();

		handler.sendEmptyMessage(227);
		if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
			mp.release();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				controller.setVolumeByKeys(event);
				return true;

			case KeyEvent.KEYCODE_BACK:
				handler.sendEmptyMessage(226);
				return true;

			case KeyEvent.KEYCODE_MENU:
				if (controller.isControllerPopupShowing()) {
					controller.hide();
					if (controller.isLandscape()) {
						controller.switchToLandscape();
					}
				} else {
					controller.showControllerDefault();
				}
				return true;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Logger.debug(tag, "onPause Head VideoState:" + videoView.getCurrentViewState());
		controller.setOnPause(true);

		if (AppConfig.debugEnabled) {
			try {
				StatService.endPage("MediaPlayerActivity");
			} catch (Exception e) {
				Logger.debug(tag, e.toString());
			}
		}
		NotificationHelper.getInstance(this).showStateNotification((short) 2);

		Logger.debug(tag, "isBack = " + isBack);
		Logger.debug(tag, "playMode = " + playMode);
		Logger.debug(tag, "CurrentViewState = " + videoView.getCurrentViewState());
		if (!isBack) {
			if (playMode.equalsIgnoreCase("live")) {
				if ((videoView.getCurrentViewState() == 3)
						|| (videoView.getCurrentViewState() == 2)) {

					videoView.pausePlayback();
					controller.setControlsState(0);

					controller.setControllerButtonEnabled(false);

					controller.setButtonBackgroundonCompletion();
					videoView.setCurrentViewState(5, "onPause()");

				}
			} else {
				if ((videoView.getCurrentViewState() == 3)
						|| (videoView.getCurrentViewState() == 2)) {

					videoView.pause(1);
					controller.setControllerButtonEnabled(false);

					controller.setButtonBackgroundonCompletion();

					controller.setControlsState(0);

				}
			}
		}
		super.onPause();
		Logger.debug(tag, "onPause End VideoState:" + videoView.getCurrentViewState());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.debug(tag, "onPrepared  Head VideoState:" + videoView.getCurrentViewState());

		if ((videoView.getCurrentViewState() == 2)
				|| (videoView.getCurrentViewState() == 3)) {

			videoView.setCurrentViewState(3, "onPrepared(MediaPlayer mp)");
			videoView.setPerPosition(1);

			if (loadingImage.isShown()) {
				loadingImage.setVisibility(View.GONE);
			}

			handler.sendEmptyMessageDelayed(230, 100);
			controller.currentTimeView.setText("00:00");
			controller.bufferProgressBar.setVisibility(View.GONE);
			controller.stopButton.setBackgroundResource(R.drawable.land_stop_btn_selector);
		}

		if ((videoView.getCurrentViewState() == 4) && (savedPosition > 0)) {
			savedPosition = -1;
		}
		Logger.debug(tag, "onPrepared  End VideoState:" + videoView.getCurrentViewState());
	}

	@Override
	protected void onResume() {
		Logger.debug(tag, "onResume");
		super.onResume();

		// Cancels the notification that onPause showed, and lifts the controller's paused flag.
		controller.setOnPause(false);

		NotificationHelper.getInstance(this).cancelNotification();
		if (AppConfig.debugEnabled) {
			try {
				StatService.startPage();
			} catch (Exception e) {
				Logger.debug(tag, e.toString());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(tag, "onSaveInstanceState");
		if (mediaData == null) {
			mediaData = new Bundle();
			mediaData.putString("videoURL", videoUrl);
			mediaData.putString("detailURL", detailUrl);
			mediaData.putString("fromPlace", fromPlace);
			mediaData.putString("playMode", playMode);
			mediaData.putStringArray("adPage", adPages);
		}

		mediaData.putInt("curpositon", videoView.getCurrentPosition());
		outState.putBundle("mediadata", mediaData);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Logger.debug(tag, "onStart");
		super.onStart();

		if (videoView.getCurrentViewState() == 4) {
			savedPosition = mediaData.getInt("curpositon");
			videoView.seekTo(savedPosition);
			controller.hide();
			controller.setControlsState(0);
		}

		if (!LoginActivity.isProgressShowing()) {

			LoginActivity.setProgressShowing();

			videoView.setCurrentViewState(-1, "onStart()");
			handler.sendEmptyMessage(226);
		}


	}

	@Override
	protected void onStop() {
		Logger.debug(tag, "onStop");
		super.onStop();
	}
}
