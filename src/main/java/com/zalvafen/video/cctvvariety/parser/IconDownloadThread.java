/*
 * Downloads one icon on its own thread and tells the UI when it arrives. run looks for the file at
 * AppConfig.downloadPath plus the ViewConfig's local path. If the file is absent, it fetches
 * serverUrl plus the attachment name through FileDownloader and then sends message 212 with the
 * local path under fname.
 */
package com.zalvafen.video.cctvvariety.parser;

import android.content.Context;
import android.os.Message;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.MessageDispatcher;
import com.zalvafen.video.cctvvariety.download.FileDownloader;

import java.io.File;

/**
 * 封装图片下载流程，用作便捷的消息机制中的入口.
 */
final class IconDownloadThread extends Thread {

	/**
	 * 获取元素配置和图像地址.
	 */
	IconDownloadThread(final ViewConfig newConfig,
			final String attchment, final Context context) {
		this.config = newConfig;
		this.context = context;
		this.fileName = attchment;
	}

	private ViewConfig config;
	private Context context = null;
	private String fileName;

	@Override
	public final void run() {
		String localPath = config.getLocalPath();
		File localFile = new File(AppConfig.downloadPath + localPath);
		// 本地文件不存在才下载.
		if (!localFile.exists()) {
			String iconPath = AppConfig.serverUrl + (fileName.startsWith("/") ? fileName.substring(1) : fileName);
			FileDownloader.saveFileToCacheDir(iconPath, localPath);
			// 通知界面刷新.
			Message message = new Message();
			message.getData().putString("fname", localPath);
			// The context must implement MessageDispatcher, or the cast below throws
			// ClassCastException.
			message.what = 212;
			((MessageDispatcher) context).sendMessage(message);
		}
	}

}
