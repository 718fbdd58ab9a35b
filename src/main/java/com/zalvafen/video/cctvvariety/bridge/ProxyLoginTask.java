package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyLoginTask implements Runnable {
	final ProxyBridge bridge;
	private final String value;

	ProxyLoginTask(ProxyBridge paramProxyBridge, String paramString) {
		this.bridge = paramProxyBridge;
		this.value = paramString;
	}

	public final void run() {
		LoginActivity.openWebView(this.value);
	}
}
