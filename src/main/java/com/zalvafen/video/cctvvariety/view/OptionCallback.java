/*
 * Two-choice callback used by the option A and B click listeners.
 */
package com.zalvafen.video.cctvvariety.view;

public interface OptionCallback {
    public void onOptionA();
    public void onOptionB();
}
