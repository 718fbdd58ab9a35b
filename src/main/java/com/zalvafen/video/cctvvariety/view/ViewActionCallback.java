/*
 * Callback with two dialog actions plus one that receives the clicked view.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.View;

public interface ViewActionCallback {
    public void onAction();
    public void onAltAction();
    public void onViewAction(final View v);
}
