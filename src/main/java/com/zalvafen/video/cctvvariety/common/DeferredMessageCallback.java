/*
 * Holds a prepared Message and sends it to MainHandler only when the first option is chosen. The
 * second option drops it, so nothing happens.
 */
package com.zalvafen.video.cctvvariety.common;

import android.os.Message;

import com.zalvafen.video.cctvvariety.view.OptionCallback;

final class DeferredMessageCallback implements OptionCallback {
    private final Message message;
	final MainHandler handler;

	DeferredMessageCallback(MainHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
	}

	@Override
	public void onOptionA() {
        // An Android Message can be queued only once, so this must not run twice for the same
        // instance.
        this.handler.sendMessage(this.message);
	}

	@Override
	public void onOptionB() {
	}

}
