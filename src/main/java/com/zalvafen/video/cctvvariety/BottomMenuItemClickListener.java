/*
 * Handles a tap on one bottom-menu item: if the menu's flipper is off its first page, it runs a
 * page script in LoginActivity's shared web view and returns the flipper to the main page, then
 * loads the item's URL in that same web view.
 */
package com.zalvafen.video.cctvvariety;

import android.view.View;

import com.zalvafen.video.cctvvariety.log.Logger;

final class BottomMenuItemClickListener implements View.OnClickListener {

	final BottomMenuLayout menu;

	private int index = 0;
	private String url = "";
	public BottomMenuItemClickListener(BottomMenuLayout menu, int index, String url) {
		this.menu = menu;
		this.index = index;
		this.url = url;

	}

	@Override
	public final void onClick(View v) {
		Logger.debug("BottomMenuLayout", "Bottome onClick " + url);
		Logger.debug("BottomMenuLayout", "Bottome onClick myviewflipper.getChildId() = " + menu.flipper.getCurrentIndex());

		if (menu.flipper.getCurrentIndex() != 0) {
			LoginActivity.currentWebView.loadUrl("javascript:$pushThirdPage.getpushThirdPage()");
			menu.flipper.showMainPage();
		}
		
		LoginActivity.currentWebView.loadUrl(url);
		// Only the item at index 2 asks LoginActivity to repaint the tab backgrounds.
		if (index == 2) {
			LoginActivity.applyTabBackground(index);
		}
	}
}
