/*
 * Contract for posting a Runnable, sending an empty message by code, or sending a prepared
 * Message. Each method returns a boolean.
 */
package com.zalvafen.video.cctvvariety.common;

import android.os.Message;

public interface MessageDispatcher {

	 public boolean post(Runnable r);
	
	 public boolean sendEmptyMessage(int what);
	 
	 public boolean sendMessage(Message msg);
	 
}
