package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ProxyRefreshTask implements Runnable {
	final ProxyBridge bridge;

	ProxyRefreshTask(ProxyBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		((MessageDispatcher) this.bridge.context).sendEmptyMessage(210);
	}
}
