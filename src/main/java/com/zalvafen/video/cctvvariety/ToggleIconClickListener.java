/*
 * Each click flips the activity's firstLoading flag and sets firstLoadImage to match: the pressed
 * prompt icon when the flag is true, the normal icon when it is false.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

final class ToggleIconClickListener implements View.OnClickListener {
	final LoginActivity activity;

	ToggleIconClickListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		if (!activity.firstLoading) {
			activity.firstLoadImage.setBackgroundResource(R.drawable.prompticon_press);
			activity.firstLoading = true;
		} else {
			activity.firstLoadImage.setBackgroundResource(R.drawable.prompticon_normal);
			activity.firstLoading = false;
		}
	}
}
