/*
 * UI dispatcher that routes messages by their what code. Most codes call static methods on
 * LoginActivity to show or hide menus, masks, progress and toasts. Others show dialogs, start
 * media playback, check the stored first-launch picture, or run the external-task chain. In that
 * chain, 218 shows a warning dialog that can send 219, 219 starts a DownloadThread that is given
 * this handler, and 220 or 221 finish the task. Codes that aren't listed are ignored.
 */
package com.zalvafen.video.cctvvariety.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.MediaPlayerActivity;
import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.external.DownloadThread;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.view.DialogFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MainHandler extends Handler {
	private String tag = "MainHandler";
	private DialogFactory dialogFactory;

	/**
	 * Static and overwritten by every new MainHandler, so all instances share the most recent
	 * context.
	 */
	static Context appContext = null;

	/**
	 * Constructs a MainHandler object.
	 *
	 * @param context
	 */
	public MainHandler(Context context) {
		MainHandler.appContext = context;
		this.dialogFactory = new DialogFactory(context);
	}
	
	// 处理消息
	@Override
	public void handleMessage(Message msg) {
		Logger.debug(tag, "handleMessage() what= " + msg.what); // 打印messageID
		
		switch(msg.what) {
		case 201:
		    LoginActivity.showSubMenu();        // showmenu
		    LoginActivity.subMenuLayout.refreshIcons(appContext);
		    Logger.debug(tag, "refreshSubMenuLayer " + msg.what);
		    break;
		case 202:
		    LoginActivity.showTopMenu();       // showmenu
		    Logger.debug(tag, "showTabTop " + msg.what);
		    break;
		case 203:
		    LoginActivity.showSubMenu();        // showsubmenu
		    Logger.debug(tag, "showSubMenu " + msg.what);
		    break;
		case 204:
		    LoginActivity.hideTopMenu();         // hidemenu
		    Logger.debug(tag, "hideTabTop " + msg.what);
		    break;
		case 205:
		    LoginActivity.hideSubMenu();
		    Logger.debug(tag, "hideSubMemu " + msg.what);
		    break;
		case 206:
		    Logger.debug(tag, "setMenuBg " + msg.what);
		    LoginActivity.applyTabBackground(msg.arg1);
		    break;
		case 207:
		    Logger.debug(tag, "destroyProgress " + msg.what);
		    // Codes 207 and 208 only log.
		    break;
		case 208:
		    Logger.debug(tag, "showProgress " + msg.what);
		    break;
		case 209:
		    Logger.debug(tag, "disableTouch " + msg.what);
		    LoginActivity.showMenuMasks(msg.getData().getString("url"));
		    break;
		case 210:
		    Logger.debug(tag, "enableTouch " + msg.what);
		    LoginActivity.hideMenuMasks();
		    break;
		case 211:
		    Logger.debug(tag, "playVideo " + msg.what);

		    Intent intent = new Intent(appContext, MediaPlayerActivity.class);
            intent.putExtra("viewinfo", msg.getData());

            // Playback starts only while the LoginActivity progress is showing. Otherwise the
            // message is dropped and no activity starts.
            if (LoginActivity.isProgressShowing()) {
                appContext.startActivity(intent);

                LoginActivity.hideProgress(tag + "#ComParams.HANDLER_PLAYVIEW_LOCAL");
		    }

		    break;
		case 212:
		    // The icon is updated only while the sub-menu scroll view is visible. Updates for a
		    // hidden menu are skipped.
		    if (LoginActivity.subMenuScroll.isShown()) {
		        String bgImgFileName = msg.getData().getString("fname");
		        LoginActivity.subMenuLayout.updateIcon(appContext,
		                bgImgFileName);
		        Logger.debug(tag, "refreshSubMenuSingle：" + bgImgFileName);
		    }
		    break;
		case 110:
		    // Codes 110 and 111 use a fresh DialogFactory instead of the shared one.
		    new DialogFactory(appContext).showConfirmDialog(110);
		    break;
		case 111:
		    new DialogFactory(appContext).showConfirmDialog(111);
		    break;
		case 107:
		    this.dialogFactory.setRetryHandler(new AppExitCallback(this));
		    this.dialogFactory.showErrorCode(msg.what);
		    break;

		case 231:
		    /* 读取配置文件信息 */
		    Logger.debug("数据请求成功，读取图片的url和时间信息", "sucess");
            SharedPreferences preferences = appContext.getSharedPreferences(
                    "QASFirstLoading", Context.MODE_PRIVATE);
            // Both values must be non-empty before any date check is made. A missing value means
            // no download.
            String expTime = preferences.getString("SeverExpTime", "");
            String picUrl = preferences.getString("SeverPicUrl", "");

            Logger.debug("服务器信息    expTime = ", expTime);
            Logger.debug("服务器信息       picUrl = ", picUrl);

            /* 有数据，并且过期 */
            if (expTime != null && !"".equals(expTime) && picUrl != null
                    && !"".equals(picUrl)) {

                // Both dates go through the same yyyyMMdd pattern, so the time of day is dropped.
                // An expiry equal to today is not before today, so the picture refreshes only from
                // the next day on.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String nowDate = sdf.format(new Date().getTime()); // 取当前时间
                String oldUrl = preferences.getString("PicUrl", "");

                try {
                    Date nowDateObj = sdf.parse(nowDate);
                    Date expDateObj = sdf.parse(expTime);

                    /* 更新图片，更改ExpTime、PicUrl和IsLoadSucess */
                    if (expDateObj.before(nowDateObj)) {
                        // The download runs on its own thread so network I/O stays off this
                        // handler's thread.
                        new Thread(new PicDownloadTask(this, preferences, expTime, picUrl,
                                oldUrl)).start();
                    }
                } catch (Exception e) {
                    // A malformed expiry string fails to parse, is printed here, and no download
                    // starts.
                    e.printStackTrace();
                }
		    }
		    break;
		case 218: {
            Message extTaskMessage = new Message();
            extTaskMessage.getData().putString("extask_file_path",
                    msg.getData().getString("extask_file_path"));
            // The path is copied into a new 219 message. DeferredMessageCallback sends it only if
            // the user picks the first option in the warning dialog.
            extTaskMessage.what = 219;
            this.dialogFactory.setUpgradeHandler(new DeferredMessageCallback(this,
                                extTaskMessage));
            this.dialogFactory.showExtaskWarningDialog();
            break;
		}
		case 219: {
            AppConfig.extTaskRunning = true;

            String url = msg.getData().getString("extask_file_path");
            new DownloadThread(url, this, appContext).start();
			break;
		}
		case 220: {
            AppConfig.extTaskRunning = false;

            String extTaskFileName = msg.getData().getString("extask_file_name");
            String filePath = appContext.getFilesDir() + "/" + extTaskFileName;
            Logger.debug(tag, "filename = " + filePath);

            try {
                // Makes the file in the private files directory readable by other processes so the
                // package installer can open it. waitFor holds back the install intent until chmod
                // has finished.
                String[] command = { "chmod", "644", filePath };
                Logger.info("Utility", "command = " + command[0] + " " + command[1] + " " + command[2]);
                Runtime.getRuntime().exec(command).waitFor();
            } catch (Exception e) {
                // A failed chmod is only logged, and the install intent is still sent.
                Logger.info("Utility", "chmod " + filePath + " fail!!!!");
                e.printStackTrace();
            }

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(new File(filePath)),
                    "application/vnd.android.package-archive");
            appContext.startActivity(installIntent);
			break;
		}
		case 221: {
            AppConfig.extTaskRunning = false;
			this.dialogFactory.showConfirmDialog(124);
			break;
		}
		case 222: 
			AppConfig.extTaskRunning = true;
			break;
		case 223:
            // toastText is declared here but shares the switch block's scope, and cases 224 and
            // 225 reuse it by assignment. Putting braces around this case would break them.
            String toastText = appContext.getString(R.string.webview_toast_network_poor);
            LoginActivity.showToast(toastText, 6);
			break;
		case 224:
            toastText = appContext.getString(R.string.clear_cache_over);
            LoginActivity.showToast(toastText, 3);
			break;
		case 225:
            toastText = appContext.getString(R.string.clear_cache_start);
            LoginActivity.showToast(toastText, 2);
			break;
		}
	}

}
