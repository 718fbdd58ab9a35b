package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;

final class ProxyMenuTask implements Runnable {
	final ProxyBridge bridge;
	private final String type;
	private final String url;

	ProxyMenuTask(ProxyBridge paramProxyBridge, String type, String url) {
		this.bridge = paramProxyBridge;
		this.type = type;
		this.url = url;
	}

	public final void run() {
		if (this.type.toLowerCase().equals("SubMenu".toLowerCase())) {
			ConfigParser.parseSubMenuString(this.url, this.bridge.context);
			((MessageDispatcher) this.bridge.context).hasMessages(201);
		}
	}
}
