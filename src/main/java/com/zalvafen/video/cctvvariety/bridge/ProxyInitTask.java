package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyInitTask implements Runnable {
	final ProxyBridge bridge;

	ProxyInitTask(ProxyBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		LoginActivity.showMainPage();
	}
}
