/*
 * Turns loading-screen messages, keyed by msg.what, into changes on the shared LoadingActivity: it
 * shows an icon, dialogs, a splash background and download progress, or restarts the version
 * request. Each dialog gets a listener that holds this handler, so the listener's buttons can
 * reach the activity and send messages back, such as 3 to retry. Any code without its own case is
 * shown through showErrorCode.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;

final class LoadingHandler extends Handler {
	final LoadingActivity activity;

	LoadingHandler(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Logger.debug("Login", "handleMessage() what= " + msg.what);
		switch (msg.what) {
		case 1:
			if (!this.activity.configUpdateIcon.isShown()) {
				this.activity.configUpdateIcon.setVisibility(View.VISIBLE);
			}
			break;
        // Any open loading dialog is dismissed before the check dialog appears; NoticeListener
        // then either exits or stores the version name and sends message 3.
        case 2:
            if (this.activity.loadingView != null) {
                this.activity.loadingView.dismissDialog();
            }

            this.activity.loadingView.setCloseHandler(new NoticeListener(this));
            this.activity.loadingView.showCheckDialog();
            break;
		case 3: // start the login request again
			// A new VersionTask is built on every retry because an AsyncTask instance can run only
			// once. The bottom animation is posted only while downloadFinished is false, and
			// setDownloadFinished is called right after.
			this.activity.loginRequest = new VersionTask(this.activity);
			this.activity.handler.post(this.activity.connect);
			if (!this.activity.downloadFinished) {
				this.activity.handler.post(this.activity.showBottomAnimation);
				LoadingActivity.setDownloadFinished(this.activity);
			}
			break;
		case 4:
			this.activity.mainLayout.setBackgroundDrawable(new BitmapDrawable(this.activity.splashBitmap));
			break;
		// Codes 107 and 112 set an exit-on-retry listener and then fall through into default, so
		// they are shown through showErrorCode like any unlisted code.
		case 107:
		case 112:
			this.activity.loadingView.setRetryHandler(new ErrorExitListener(this));
		default:
			this.activity.loadingView.showErrorCode(msg.what);
			break;
		case 115:
			this.activity.loadingView.setRetryHandler(new HttpFailureListener(this));
			// msg.obj is dereferenced, so the sender must attach it; its text fills the
			// placeholder in failureLoginMessage_http.
			String errorCode = this.activity.context.getString(R.string.failureLoginMessage_http);
			this.activity.loadingView.showErrorDialog(115, String.format(errorCode, msg.obj.toString()));
			break;
		case 122:
			// The message Bundle carries apkUrl, which is kept on the activity, and length, which
			// sizes the update dialog.
			this.activity.apkUrl = msg.getData().getString("apkUrl");
			Logger.info("LoadingActivity", "DialogFactory.UPDATE_CLIENT_APK apkUrl = " + this.activity.apkUrl);
			Logger.info("LoadingActivity", "DialogFactory.UPDATE_CLIENT_APK Length = " + msg.getData().getInt("length"));
			this.activity.loadingView.setUpgradeHandler(new UpgradeListener(this));
			this.activity.loadingView.showUpdateDialog(msg.getData().getInt("length"));
			break;
		case 123: // download progress
			if (!LoadingActivity.isDestroyed) {
				// The float result is truncated, so 42.9 becomes 42. A value of -1 closes the
				// download dialog instead of updating it, and nothing happens once the activity is
				// destroyed.
				int progress = (int) msg.getData().getFloat("result");
				if (progress == -1) {
					LoadingActivity.dismissDownloadDialog(this.activity);
				} else {
					LoadingActivity.updateDownloadProgress(this.activity, progress);
				}
			}
			break;
		case 125:
			// Retry sends message 3, the network button opens system settings, and cancel exits,
			// all through LoginFailureListener.
			this.activity.loadingView.setActionHandler(new LoginFailureListener(this));
			String failtips = this.activity.context.getString(R.string.failureLoginMessage);
			this.activity.loadingView.showThreeButtonDialog(this.activity.context.getString(R.string.againtry),
					this.activity.context.getString(R.string.setNet),
					this.activity.context.getString(R.string.cancel), failtips);
			break;
		case 101:
            // The network prompt reuses setUpgradeHandler with this OptionCallback: option A opens
            // settings and option B exits.
            this.activity.loadingView.setUpgradeHandler(new NetworkSettingsListener(this));
            this.activity.loadingView.showMessageDialog(this.activity.context.getString(R.string.setNet),this.activity.context.getString(R.string.cancel),this.activity.context.getString(R.string.setNetMessage));
			break;
		}
	}
}
