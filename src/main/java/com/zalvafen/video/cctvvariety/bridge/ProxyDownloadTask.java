package com.zalvafen.video.cctvvariety.bridge;

import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.download2.DownloadInfo;

final class ProxyDownloadTask implements Runnable {
	final ProxyBridge bridge;
	private final String title;
	private final String id;
	private final String alternateName;
	private final String imageUrl;

	ProxyDownloadTask(ProxyBridge paramProxyBridge, String paramString1,
			String paramString2, String paramString3, String paramString4) {
		this.bridge = paramProxyBridge;
		this.title = paramString1;
		this.id = paramString2;
		this.alternateName = paramString3;
		this.imageUrl = paramString4;
	}

	public final void run() {
		DownloadInfo info = new DownloadInfo();
		String title = this.title;
		String id = this.id;
		String alternateName = this.alternateName;
		String imageUrl = this.imageUrl;
		info.uri = title;
		info.contentId = id;
		info.contentName = (TextUtils.isEmpty(alternateName) ? id
				: alternateName);
		info.icon = imageUrl;
		info.fileName = new StringBuilder().append(
				AppConfig.defaultDownloadPath).append(toFileName(info.contentName))
				.append(".3gp").toString();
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
