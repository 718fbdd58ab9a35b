/*
 * Gives a sub-menu icon press feedback, setting the kuang background on touch down and clearing it
 * on touch up, at a fixed index.
 */
package com.zalvafen.video.cctvvariety;

import android.view.MotionEvent;
import android.view.View;

final class SubMenuTouchListener implements View.OnTouchListener {
	final SubMenuLayout layout;
	private int index = 0;

	public SubMenuTouchListener(SubMenuLayout layout, int pos) {
		this.layout = layout;
		index = pos;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			layout.menuIcons[index].setBackgroundResource(R.drawable.kuang);
		else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
			layout.menuIcons[index].setBackgroundDrawable(null);
		// Returning false leaves the event unconsumed, so the view's click handling still runs.
		return false;
	}
}
