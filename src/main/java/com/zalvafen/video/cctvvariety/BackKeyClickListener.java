/*
 * Forwards a view click to the login activity as a back-key press, passing a null KeyEvent.
 */
package com.zalvafen.video.cctvvariety;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyClickListener implements View.OnClickListener {
	final LoginActivity activity;

	BackKeyClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
