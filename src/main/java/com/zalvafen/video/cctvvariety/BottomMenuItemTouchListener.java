/*
 * Swaps one bottom-menu item's background between its pressed and normal drawable as the finger
 * goes down and up, taking the view and both drawables from the menu's arrays at this listener's
 * index.
 */
package com.zalvafen.video.cctvvariety;

import android.view.MotionEvent;
import android.view.View;

final class BottomMenuItemTouchListener implements View.OnTouchListener {
	final BottomMenuLayout menu;

	private int index = 0;

	public BottomMenuItemTouchListener(BottomMenuLayout menu, int index) {
		this.menu = menu;
		this.index = index;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			menu.menuItems[index].setBackgroundDrawable(menu.pressedIcons[index]);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			menu.menuItems[index].setBackgroundDrawable(menu.normalIcons[index]);
		}

		// Returning false leaves the event unconsumed, so the view's click handling still runs
		// after the touch.
		return false;
	}
}
