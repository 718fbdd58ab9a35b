/*
 * Dialog button handler that only cancels the dialog; it does not use the held login activity or
 * the button index.
 */
package com.zalvafen.video.cctvvariety;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	CancelDialogClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
