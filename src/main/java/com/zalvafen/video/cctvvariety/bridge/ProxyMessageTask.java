package com.zalvafen.video.cctvvariety.bridge;

import android.os.Bundle;
import android.os.Message;

import com.zalvafen.video.cctvvariety.common.MessageDispatcher;

final class ProxyMessageTask implements Runnable {

	final ProxyBridge bridge;
	private final String value;

	ProxyMessageTask(ProxyBridge paramProxyBridge, String paramString) {
		this.bridge = paramProxyBridge;
		this.value = paramString;
	}

	public final void run() {
		Message localMessage = new Message();
		localMessage.what = 209;
		Bundle localBundle = new Bundle();
		localBundle.putString("url", this.value);
		localMessage.setData(localBundle);
		((MessageDispatcher) this.bridge.context).sendMessage(localMessage);
	}
}
