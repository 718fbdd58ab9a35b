/*
 * Background job that records a new first-launch picture expiry and, when the picture URL has
 * changed, downloads the image into LoadingActivity.cachePath. Its results go to the shared
 * preferences that MainHandler read for message 231.
 */
package com.zalvafen.video.cctvvariety.common;

import android.content.SharedPreferences;

import com.zalvafen.video.cctvvariety.download.FileDownloader;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.ui.activity.LoadingActivity;

/**
 * 首次启动 图片下载
 */
final class PicDownloadTask implements Runnable {
	final MainHandler handler;
    private final SharedPreferences prefs;
	private final String expTime;
	private final String picUrl;
	private final String savedPicUrl;

	PicDownloadTask(MainHandler handler, SharedPreferences prefs, String expTime, String picUrl,
			String oldUrl) {
        this.handler = handler;
        this.prefs = prefs;
		this.expTime = expTime;
		this.picUrl = picUrl;
		this.savedPicUrl = oldUrl;
	}

	@Override
	public void run() {
		Boolean loadSucess = false;
		// ExpTime is saved on every run, even when the URL hasn't changed and no download happens.
		this.prefs.edit().putString("ExpTime", this.expTime).commit();

		if (this.picUrl != null && !"".equals(this.picUrl)) {
			if (!this.savedPicUrl.equals(this.picUrl)) {
				// The file name is the text after the last "/". For example, "x/y/b.png" gives
				// "b.png".
				String fileName = picUrl.substring(picUrl.lastIndexOf("/") + 1 );
				// PicUrl is saved before the download, so a later run with the same URL skips the
				// download even if this one failed. IsLoadSucess records how the attempt ended.
				this.prefs.edit().putString("PicUrl", this.picUrl).commit();
				Logger.debug("下载保存图片", "sucess");
				// Comparing with Boolean.TRUE means a null or false result is stored as false.
				loadSucess = Boolean.TRUE.equals(FileDownloader.saveThumbnail(this.picUrl,
						LoadingActivity.cachePath, fileName));
				this.prefs.edit().putBoolean("IsLoadSucess", loadSucess).commit();
			}
		}
	}

}
