package com.zalvafen.video.cctvvariety.bridge;

import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.download2.DownloadInfo;

final class ProxyDownloadTask implements Runnable {
	final ProxyBridge bridge;
	private final String url;
	private final String contentId;
	private final String contentName;
	private final String imageUrl;

	ProxyDownloadTask(ProxyBridge bridge, String url,
			String contentId, String contentName, String imageUrl) {
		this.bridge = bridge;
		this.url = url;
		this.contentId = contentId;
		this.contentName = contentName;
		this.imageUrl = imageUrl;
	}

	public final void run() {
		DownloadInfo info = new DownloadInfo();
		info.uri = url;
		info.contentId = contentId;
		info.contentName = TextUtils.isEmpty(contentName) ? contentId
				: contentName;
		info.icon = imageUrl;
		info.fileName = AppConfig.defaultDownloadPath + toFileName(info.contentName) + ".3gp";
		info.timestamp = System.currentTimeMillis();
		info.status = 6;
		LoginActivity.downloadController.startDownload(info);
	}

	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_');
	}
}
