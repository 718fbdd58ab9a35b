/*
 * Holds one pushed notification item; the constructor is package-private, so only the parser
 * package creates items, and NotifyHandler shows only those that isIncomplete accepts.
 */
package com.zalvafen.video.cctvvariety.parser;

import android.text.TextUtils;

/**
 * 推送消息条目.
 */
public final class PushMessage {

	/**
	 * 创建推送消息条目.
	 */
	PushMessage(final String newTicker, final String newText,
			final String newUrl) {
		this.ticker = newTicker;
		this.text = newText;
		this.url = newUrl;
	}

	/**
	 * 通知栏的简要文字.
	 */
	private String ticker = "";

	/**
	 * 通知内容.
	 */
	private String text = "";

	/**
	 * 内容的用户关联地址.
	 */
	private String url = "";

	/**
	 * @return 获取.
	 */
	public String getTicker() {
		return ticker;
	}

	/**
	 * @return 简短显示.
	 */
	public String toDisplayString() {
		// Joins the three fields with pipes; ticker A, text B and url u give A | B | u.
		return ticker + " | " + text + " | " + url;
	}

	/**
	 * @return 获取.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return 当前条目是否为不完整的推送信息格式
	 */
	public boolean isIncomplete() {
		return TextUtils.isEmpty(ticker) || TextUtils.isEmpty(text)
				|| TextUtils.isEmpty(url);
	}

}
