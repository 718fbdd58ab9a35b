package com.zalvafen.video.cctvvariety;

import android.view.View;

import com.zalvafen.video.cctvvariety.log.Logger;

final class SubMenuItemClickListener implements View.OnClickListener {
	final SubMenuLayout layout;
	private int position = 0;

	public SubMenuItemClickListener(SubMenuLayout layout, int pos) {
		this.layout = layout;
		position = pos;
	}

	@Override
	public final void onClick(View view) {
		// Highlights the item before loading its URL. position must be a valid index into
		// menuUrls.
		layout.setClickBg(position);
		LoginActivity.currentWebView.loadUrl(layout.menuUrls[position]);
		Logger.log("SubMenuLayout", "submenu OnClickListener "
				+ layout.menuUrls[position]);
	}
}
