/*
 * Runs the media player activity's UI actions, chosen by integer message codes that other classes
 * send, such as 217 from the panel close button, 226 from the back callback and 216 after the last
 * quiz answer. Some codes schedule further messages: 216 queues 217 after 3000 ms, and 230 polls
 * itself every second. The handler reads and writes the activity's fields directly, so those
 * fields must be set before the matching messages arrive.
 */
package com.zalvafen.video.cctvvariety;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;

public final class MediaPlayerHandler extends Handler {
	final MediaPlayerActivity activity;

	public MediaPlayerHandler(MediaPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Logger.log("MediaPlayerActivity", "MediaHandler msg.what = " + msg.what);
		switch (msg.what) {
		case 213:
			activity.controller.setControllerButtonEnabled(false);
			activity.controller.stopButton.setBackgroundResource(R.drawable.land_stop_btn_selector);
			activity.mediaData = msg.getData();
			activity.restoreArguments(null);
			// The first ad page is loaded only when adPages is non-null and switcherState is 0;
			// otherwise the WebView goes back one page, and playback starts in either case.
			if (activity.adPages != null && activity.switcherState == 0)
				activity.webView.loadUrl(activity.adPages[0]);
			else
				activity.webView.goBack();
			activity.startPlayback();
			break;
		case 214:
			Logger.log("MediaPlayerActivity",
					"ComParams.QUESTION_SHOW_RIGHTSWITCH");
			// The panel is filled and shown only when there are parsed questions; otherwise the
			// message is just logged.
			if (activity.panel != null && ConfigParser.questions.size() > 0) {
				Logger.log("MediaPlayerActivity", "panel.setVisibility(View.VISIBLE)");
				activity.initPanel();
				activity.panel.setVisibility(View.VISIBLE);
			} else
				Logger.log("MediaPlayerActivity",
						"panel == null || ParseXML.list_Questions.size() <= 0");
			break;
		case 215:
			Bundle mData = msg.getData();
			StringBuffer sb = new StringBuffer();
			// Appending "" turns a missing answer_resultDesc into the text "null" instead of
			// throwing.
			sb.append(mData.get("answer_resultDesc") + "");
			Toast.makeText(activity, sb.toString(), Toast.LENGTH_SHORT).show();
			break;
		case 216:
			// Shows the end-of-quiz prompt now and closes the panel 3000 ms later through message
			// 217.
			sendEmptyMessageDelayed(217, 3000);
			Toast.makeText(activity, R.string.question_answer_over_prompts_msg,
					Toast.LENGTH_SHORT).show();
			break;
		case 217:
			Logger.log("MediaPlayerActivity", "MediaHandler QUESTION_ANSWER_OVER_CLOSE_PANEL");
			// Closing only an open panel means a second 217, such as one from the close button
			// after the timed one, does nothing.
			if (activity.panel != null && activity.panel.isOpened()) {
				activity.panel.close();
			}
			break;
		case 226:
			Logger.log("MediaPlayerActivity", "control_back");
			activity.stopBeforeBack();
			if (activity.videoView != null) {
				activity.videoView.setVisibility(View.GONE);
				activity.videoView.setCurrentViewState(5, "CONTROL_BACK");
			}
			// fromPlace must be non-null here, and the match ignores case. For this origin,
			// detailUrl must contain '|', or substring throws; for example, "abc|2" passes abc to
			// the login WebView's loader.
			if ("isfromrecommend".equals(activity.fromPlace.toLowerCase())) {
				LoginActivity.currentWebView.loadUrl("javascript:$AjaxLoader.load_url('"
								+ activity.detailUrl.substring(0, activity.detailUrl.indexOf("|")) + "')");
			}
			activity.finish();
			break;
		case 227:
			// The error dialog is skipped while the destroyed flag is set, so no dialog is shown
			// for a destroyed player.
			if (!MediaPlayerActivity.destroyed) {
				activity.showErrorDialog();
			}
			break;
		case 228:
			activity.controller.setControllerButtonEnabled(false);
			activity.controller.stopButton.setBackgroundResource(R.drawable.land_stop_btn_selector);
			// This case works like 213 without new media data, but here the externalpages match is
			// case-sensitive and shows the loading image instead of touching the WebView.
			if ("externalpages".equals(activity.fromPlace)) {
				activity.loadingImage.setVisibility(View.VISIBLE);
			} else {
				if (activity.adPages != null && activity.switcherState == 0)
					activity.webView.loadUrl(activity.adPages[0]);
				else
					activity.webView.goBack();
			}
			activity.startPlayback();
			break;
		case 232:
			Bundle bundle = (Bundle) msg.obj;
			// msg.obj must be a Bundle that holds the volume under the key named by audioType; the
			// speakerphone is switched on before the music volume is set.
			activity.audioManager.setSpeakerphoneOn(true);
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					bundle.getInt(activity.audioType),
					AudioManager.FLAG_PLAY_SOUND);
			break;
		case 229:
			Logger.log("MediaPlayerActivity", "Timeout isBack:" + activity.isBack);
			// A timeout is ignored once the user is going back or the player is destroyed.
			if (!activity.isBack) {
				// Without a videoView the timeout does nothing, not even showing the error dialog.
				if (activity.videoView != null) {
					activity.videoView.stopVideo();
					activity.videoView.setCurrentViewState(5, "Timeout");
					activity.showErrorDialog();
				}
			}
			break;
		case 230:
			// Polls every 1000 ms until the video plays past position 0, then hides the WebView.
			// It stops rescheduling once the activity is destroyed.
			if (activity.videoView != null && activity.controller != null && activity.videoView.isPlaying() && activity.videoView.getCurrentPosition() > 0) {
				Logger.log("MediaPlayerActivity", "GoneWebView gone");
				activity.controller.setWebView_GONE();
			} else if (activity.videoView != null) {
				Logger.log("MediaPlayerActivity", "GoneWebView continue");
				sendEmptyMessageDelayed(230, 1000);
			}
			break;
		}
	}
}
