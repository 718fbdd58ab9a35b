package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyRemoveTask implements Runnable {
	final ProxyBridge bridge;
	private final String value;

	ProxyRemoveTask(ProxyBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public final void run() {
		LoginActivity.downloadController.stop(this.value);
	}
}
