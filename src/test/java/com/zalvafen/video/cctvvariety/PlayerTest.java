/*
 * Robolectric tests drive MediaPlayerActivity against a local stub server. Each test starts a
 * player on a sample video with a Bundle from viewInfo, fires the player callbacks through the
 * ShadowVideoView listeners, and then checks view state numbers, the web page overlay, controller
 * popups, dialogs, toasts and notifications. setUp creates the stub and the application through
 * Host before startPlayer, and tearDown stops the stub after every test. Private helpers read
 * non-public controller fields by reflection, so renaming those fields breaks these tests. The
 * quiz tests feed a question list from stubs/questions.xml through the page's AliansBridge
 * JavaScript interface, the same way the page would.
 */
package com.zalvafen.video.cctvvariety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvafen.video.cctvvariety.bridge.ProxyBridge;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.ProtocolKeys;
import com.zalvafen.video.cctvvariety.view.MyMedioControl;
import com.zalvafen.video.cctvvariety.view.MyVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The page URL assertions use startsWith against this base, so it must agree with the ad, end
	 * and detail URLs that viewInfo builds from it.
	 */
	private static final String PAGES = "http://127.0.0.1:18080/pages/";
	private StubServer stub;
	private Application app;
	/**
	 * startPlayer replaces these fields on every call, so a test that restarts the player acts on
	 * the newest activity through them.
	 */
	private ActivityController<MediaPlayerActivity> controller;
	private MediaPlayerActivity player;
	private MyVideoView video;
	private MyMedioControl control;

	/**
	 * Builds the extras that MediaPlayerActivity reads under "viewinfo". The two adPage entries
	 * are the page shown while the video loads and the page shown on completion, as the first test
	 * checks. detailURL carries a "|home" suffix after the page URL.
	 */
	public static Bundle viewInfo(String url, String fromPlace, String playMode) {
		Bundle info = new Bundle();
		info.putString("videoURL", url);
		info.putString("detailURL", PAGES + "index.html|home");
		info.putString("fromPlace", fromPlace);
		info.putString("playMode", playMode);
		info.putString("contentid", "v1");
		info.putStringArray("adPage", new String[] { PAGES + "ad.html", PAGES + "end.html" });
		return info;
	}

	@Before
	public void setUp() throws Exception {
		stub = Host.stub();
		app = Host.device();
		startPlayer();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the fields below are read
	 * from a running player. A second call leaves the earlier activity alone and points every
	 * field at the new one.
	 */
	private void startPlayer() {
		LoginActivity.setProgressShowing();
		Intent intent = new Intent(app, MediaPlayerActivity.class).putExtra("viewinfo",
				viewInfo(stub.base + "videos/sample.3gp", "home", "program"));
		controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		player = controller.get();
		video = player.videoView;
		control = player.controller;
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * getDeclaredField looks only at the runtime class of owner, so a field declared in a
	 * superclass throws NoSuchFieldException. setAccessible lets the tests read private controls.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Fires the prepared listener that the player registered on the video view, passing a null
	 * MediaPlayer, then calls Host.idle before the caller asserts.
	 */
	private void prepared() {
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		Host.idle();
	}

	private Button button(String name) throws Exception {
		return field(control, name);
	}

	/**
	 * The view state goes from 2 while the ad page shows, to 3 once prepared, to 5 on completion.
	 * A seek followed by one second of main-looper time hides the web view, and completion shows
	 * it again with the end page.
	 */
	@Test
	public void theVideoLoadsBehindTheAdPageAndEndsOnTheEndPage() {
		assertEquals(stub.base + "videos/sample.3gp", shadowOf(video).getVideoPath());
		assertEquals(2, video.getCurrentViewState());
		assertTrue(shadowOf(player.webView).getLastLoadedUrl().startsWith(PAGES + "ad.html"));
		prepared();
		assertEquals(3, video.getCurrentViewState());
		video.seekTo(1000);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, player.webView.getVisibility());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(5, video.getCurrentViewState());
		assertEquals(View.VISIBLE, player.webView.getVisibility());
		assertTrue(shadowOf(player.webView).getLastLoadedUrl().startsWith(PAGES + "end.html"));
	}

	@Test
	public void pauseResumeSeekAndFullScreen() throws Exception {
		prepared();
		// The stop button toggles between pause, with view state 4, and play, with view state 3.
		control.stopButton.performClick();
		assertEquals(4, video.getCurrentViewState());
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		control.stopButton.performClick();
		assertEquals(3, video.getCurrentViewState());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// With a 600000 ms duration, advance gives position 15000 and view state 2. Progress 250
		// then lands at 150000, a quarter of the duration, and retreat from there gives 150000 -
		// 15000 = 135000.
		shadowOf(video).setDuration(600000);
		button("advanceButton").performClick();
		assertEquals(15000, video.getCurrentPosition());
		assertEquals(2, video.getCurrentViewState());
		SeekBar seek = field(control, "seekBar");
		SeekBar.OnSeekBarChangeListener seeker = shadowOf(seek).getOnSeekBarChangeListener();
		seeker.onStartTrackingTouch(seek);
		seeker.onProgressChanged(seek, 250, true);
		seeker.onStopTrackingTouch(seek);
		assertEquals(150000, video.getCurrentPosition());
		// Each seek leaves the view in state 2, so prepared is fired again before the next control
		// is used.
		prepared();
		button("retreatButton").performClick();
		assertEquals(135000, video.getCurrentPosition());
		// a touch that does not move the thumb stays put
		seeker.onStartTrackingTouch(seek);
		seeker.onStopTrackingTouch(seek);
		assertEquals(135000, video.getCurrentPosition());
		prepared();
		// Full screen sets the video width to player.getDisplayWidth(), and the second click
		// leaves full screen.
		button("fullscreenButton").performClick();
		assertEquals(player.getDisplayWidth(), video.getLayoutParams().width);
		assertTrue(video.isFullScreen());
		button("fullscreenButton").performClick();
		assertFalse(video.isFullScreen());
	}

	@Test
	public void theControllerHidesByItselfAndMenuTogglesIt() {
		prepared();
		player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(control.isControllerPopupShowing());
		// After four seconds with no key the popup has hidden itself. The two MENU presses that
		// follow show it and hide it again, so MENU toggles it.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(control.isControllerPopupShowing());
		player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(control.isControllerPopupShowing());
	}

	@Test
	public void volumeKeysTheSliderAndTheMuteIcon() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 5 and setVolumeSeekProgress syncs the slider to it. One VOLUME_UP press
		// is expected to reach 7. The mute icon then drops the stream to 0 and shows
		// media_vol_mute, and a second click restores 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		control.setVolumeSeekProgress();
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(control.isVolumePopupShowing());
		ImageView icon = field(control, "volumeIcon");
		icon.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.media_vol_mute, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void anErrorShowsDialog113AndCloseLeaves() {
		// in a second player, after the first was closed; the first one's late timeout is ignored
		android.os.Handler first = player.handler;
		controller.destroy();
		// Message 229 is sent to the handler of the destroyed player, and the new player started
		// next must not react to it.
		first.sendEmptyMessage(229);
		Host.idle();
		startPlayer();
		// MEDIA_ERROR_UNKNOWN is handled, returning true, and the view stays in state 2. A
		// different what code moves the view to -1 and, after idling, shows the playVideoFailure
		// dialog, whose OK button finishes the activity.
		assertTrue(player.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(2, video.getCurrentViewState());
		player.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED + 1, 7);
		assertEquals(-1, video.getCurrentViewState());
		Host.idle();
		Dialog failure = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.playVideoFailure), ((TextView) failure.findViewById(R.id.dialog_message)).getText().toString());
		failure.findViewById(R.id.ok_button).performClick();
		Host.idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void playAfterAnErrorTimesOutWithDialog113() {
		// ShadowDialog.reset drops the dialog raised by the error, so the final check sees only
		// the dialog that follows pressing play with the controls re-enabled, which ends in state
		// 5.
		player.onError(null, 1, 7);
		Host.idle();
		ShadowDialog.reset();
		control.setControlsState(0);
		control.stopButton.setEnabled(true);
		control.stopButton.performClick();
		Host.idle();
		assertEquals(5, video.getCurrentViewState());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void playAfterCompletionReplaysFromTheAdPage() {
		prepared();
		// Completion followed by play reloads the ad page and reaches state 3 again.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		control.stopButton.performClick();
		Host.idle();
		assertEquals(3, video.getCurrentViewState());
		assertTrue(shadowOf(player.webView).getLastLoadedUrl().startsWith(PAGES + "ad.html"));
	}

	@Test
	public void backAndTheBackButtonLeaveThePlayer() throws Exception {
		// BACK finishes the player and sets isBack. The controller's backButton then finishes a
		// freshly started player as well.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertTrue(player.isFinishing());
		assertTrue(player.isBack);
		startPlayer();
		button("backButton").performClick();
		Host.idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void aRecommendedVideoReplaysInPlace() {
		// A recommended video played from the page swaps the video path within the same activity
		// instead of finishing it.
		ProxyBridge bridge = (ProxyBridge) shadowOf(player.webView).getJavascriptInterface("AliansBridge");
		bridge.playVideo(stub.base + "videos/other.3gp", new String[] { PAGES + "ad2.html", PAGES + "end.html" },
				PAGES + "other.html|x", "isFromRecommend", "program");
		Host.idle();
		assertEquals(stub.base + "videos/other.3gp", shadowOf(video).getVideoPath());
		assertFalse(player.isFinishing());
	}

	private void openQuiz() throws Exception {
		ProxyBridge bridge = (ProxyBridge) shadowOf(player.webView).getJavascriptInterface("AliansBridge");
		// The path is relative to the working directory of the test run. The file is decoded as
		// UTF-8 and passed as the questionListResp layer.
		bridge.refreshLayer(ProtocolKeys.questionListResp, new String(Files.readAllBytes(new File("stubs/questions.xml").toPath()), "UTF-8"));
		Host.idle();
	}

	@Test
	public void theQuizOpensPostsAnswersAndShowsTheNextQuestion() throws Exception {
		openQuiz();
		assertEquals(View.VISIBLE, player.panel.getVisibility());
		assertTrue(player.panel.isOpened());
		assertEquals("Quiz until 22:00", player.rightTitleText.getText().toString());
		assertEquals("Who hosts the evening gala?", player.questionsText.getText().toString());
		assertEquals("Li", player.answerButtonB.getText().toString());
		assertEquals(View.GONE, player.answerButtonD.getVisibility());
		assertEquals(2, player.prizesFlipper.getChildCount());
		// Answering B moves to the next question, whose third option is hidden. The "Correct"
		// toast is awaited with Host.waitFor rather than asserted at once.
		player.answerButtonB.performClick();
		assertEquals("How many acts reach the final?", player.questionsText.getText().toString());
		assertEquals(View.GONE, player.answerButtonC.getVisibility());
		Host.waitFor(() -> ShadowToast.showedToast("Correct"));
	}

	@Test
	public void afterTheLastQuestionThePanelCloses() throws Exception {
		openQuiz();
		// Two answers use up the list, so the answer buttons are disabled. After idling, the
		// answer-over toast shows before the panel closes.
		player.answerButtonA.performClick();
		player.answerButtonB.performClick();
		assertFalse(player.answerButtonA.isEnabled());
		Host.idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.question_answer_over_prompts_msg)));
		Host.waitFor(() -> !player.panel.isOpened());
	}

	@Test
	public void theCloseButtonClosesTheQuiz() throws Exception {
		openQuiz();
		player.closeButton.performClick();
		Host.waitFor(() -> !player.panel.isOpened());
	}

	@Test
	public void leavingShowsAnOngoingNotificationAndReturningCancelsIt() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pausing posts an ongoing notification under id R.string.app_name whose intent targets
		// MediaPlayerActivity. Resuming cancels it, and ConfigParser.questions is still non-null
		// afterwards.
		controller.pause();
		Notification ongoing = shadowOf(nm).getNotification(R.string.app_name);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MediaPlayerActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
		// the tap brings back this player rather than a new one with no video
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, player.getPackageManager().getActivityInfo(player.getComponentName(), 0).launchMode);
		controller.resume();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertTrue(ConfigParser.questions != null);
	}
}
