package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.ProtocolKeys;

import java.io.ByteArrayInputStream;

final class ProxyMenuTask implements Runnable {
	final ProxyBridge bridge;
	private final String type;
	private final String url;

	ProxyMenuTask(ProxyBridge bridge, String type, String url) {
		this.bridge = bridge;
		this.type = type;
		this.url = url;
	}

	public final void run() {
		if (this.type.equalsIgnoreCase("SubMenu")) {
			ConfigParser.parseSubMenuString(this.url, this.bridge.context);
			((MessageDispatcher) this.bridge.context).sendEmptyMessage(201);
		} else if (this.type.equalsIgnoreCase(ProtocolKeys.questionListResp)) {
			// 播放页传来的答题列表，解析后打开答题面板
			ConfigParser.parseQuestionXml(new ByteArrayInputStream(this.url.getBytes()));
			((MessageDispatcher) this.bridge.context).sendEmptyMessage(214);
		}
	}
}
