/*
 * Click handler that only calls hideFirstLoad on the login activity.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

final class LoginActionClickListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginActionClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.hideFirstLoad();
	}
}
