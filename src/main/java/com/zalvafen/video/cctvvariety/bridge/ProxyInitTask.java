package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyInitTask implements Runnable {
	final ProxyBridge bridge;

	ProxyInitTask(ProxyBridge paramProxyBridge) {
		this.bridge = paramProxyBridge;
	}

	public final void run() {
		LoginActivity.showMainPage();
	}
}
