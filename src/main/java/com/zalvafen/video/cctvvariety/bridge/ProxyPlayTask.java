package com.zalvafen.video.cctvvariety.bridge;

import android.content.Intent;
import android.os.Message;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.MediaPlayerActivity;

final class ProxyPlayTask implements Runnable {
	final ProxyBridge bridge;
	private final Message message;

	ProxyPlayTask(ProxyBridge bridge, Message message) {
		this.bridge = bridge;
		this.message = message;
	}

	public final void run() {
		if (LoginActivity.isProgressShowing()) {
			Intent intent = new Intent(this.bridge.context,
					MediaPlayerActivity.class);
			intent.putExtra("viewinfo", this.message.getData());
			this.bridge.context.startActivity(intent);
		} else {
			LoginActivity.setProgressShowing();
		}
	}
}
