package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ProxyTabTask implements Runnable {
	final ProxyBridge bridge;
	private final String type;

	ProxyTabTask(ProxyBridge paramProxyBridge, String paramString) {
		this.bridge = paramProxyBridge;
		this.type = paramString;
	}

	public final void run() {
		if ("TabTop".equals(this.type)) {
			((MessageDispatcher) this.bridge.context).sendEmptyMessage(204);
		} else if ("SubMenu".equals(this.type)) {
			((MessageDispatcher) this.bridge.context).sendEmptyMessage(205);
		}
	}
}
