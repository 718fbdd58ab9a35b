/*
 * Click handler for sub-menu images that only logs the clicked view's id and does no navigation.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

import com.zalvafen.video.cctvvariety.log.Logger;

final class SubMenuItemLogger implements View.OnClickListener {
	final SubMenuLayout layout;

	SubMenuItemLogger(SubMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		Logger.log("SubMenuLayout", "subMenuImageView: " + view.getId());
	}
}
