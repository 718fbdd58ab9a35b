/*
 * Three-action callback; each method is called by a matching click listener.
 */
package com.zalvafen.video.cctvvariety.view;

public interface DialogActionsCallback {
    public void onPrimaryAction();
    public void onSecondaryAction();
    public void onTertiaryAction();
}
