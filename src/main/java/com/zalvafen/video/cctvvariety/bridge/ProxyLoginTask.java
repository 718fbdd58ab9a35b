package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyLoginTask implements Runnable {
	final ProxyBridge bridge;
	private final String value;

	ProxyLoginTask(ProxyBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public final void run() {
		LoginActivity.openWebView(this.value);
	}
}
