package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ProxyTabTask implements Runnable {
	final ProxyBridge bridge;
	private final String type;

	ProxyTabTask(ProxyBridge bridge, String type) {
		this.bridge = bridge;
		this.type = type;
	}

	public final void run() {
		if ("TabTop".equals(this.type)) {
			((MessageDispatcher) this.bridge.context).sendEmptyMessage(204);
		} else if ("SubMenu".equals(this.type)) {
			((MessageDispatcher) this.bridge.context).sendEmptyMessage(205);
		}
	}
}
