/*
 * Check-change listener whose body is empty, so toggling the button it is attached to does nothing
 * further.
 */
package com.zalvafen.video.cctvvariety.view;

import android.widget.CompoundButton;

final class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {
    final DialogFactory owner;

    CheckChangedListener(DialogFactory owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
