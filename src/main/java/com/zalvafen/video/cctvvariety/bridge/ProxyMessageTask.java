package com.zalvafen.video.cctvvariety.bridge;

import android.os.Bundle;
import android.os.Message;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ProxyMessageTask implements Runnable {

	final ProxyBridge bridge;
	private final String value;

	ProxyMessageTask(ProxyBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public final void run() {
		Message message = new Message();
		message.what = 209;
		Bundle bundle = new Bundle();
		bundle.putString("url", this.value);
		message.setData(bundle);
		((MessageDispatcher) this.bridge.context).sendMessage(message);
	}
}
