/*
 * Confirm callback, called before or after dismissal depending on the listener.
 */
package com.zalvafen.video.cctvvariety.view;

public interface SimpleCallback {
    public void onConfirm();
}
