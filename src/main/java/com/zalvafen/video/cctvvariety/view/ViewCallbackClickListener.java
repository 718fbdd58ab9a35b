/*
 * Forwards a click, together with the clicked view, to the callback's onViewAction; unlike the
 * other listeners it holds no dialog and closes nothing.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.View;

final class ViewCallbackClickListener implements View.OnClickListener {
    final DialogFactory owner;
    private final ViewActionCallback callback;

    ViewCallbackClickListener(DialogFactory owner, ViewActionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(null != this.callback)
            this.callback.onViewAction(v);
    }
}
