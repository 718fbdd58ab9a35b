/*
 * Holds a title and a url kept relative to AppConfig.serverUrl: setUrl drops one leading slash and
 * getUrl prefixes the server address, so /a.html comes back as serverUrl + a.html; empty urls and
 * javascript:$ urls come back unchanged.
 */
package com.zalvafen.video.cctvvariety.parser;

import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.common.AppConfig;

public final class ActionUrl {

	/**
	 * 项目的标题描述字符.
	 */
	private String title = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		if (url.startsWith("javascript:$")){
			return url;
		}

		return (TextUtils.isEmpty(url)) ? url
				: AppConfig.serverUrl + url;
	}

	public void setUrl(String url) {
		this.url = (url.startsWith("/")) ? url.substring(1)
				: url;
	}

	/**
	 * Action项目的URL.
	 */
	private String url = "";

}
