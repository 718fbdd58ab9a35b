/*
 * Watches raw touches on the panel and ignores them while it is ANIMATING. It records the down
 * point and passes every event to the gesture detector. On an ACTION_UP the detector does not
 * handle, it posts animationRunner so the panel settles.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.MotionEvent;
import android.view.View;

/** 面板触摸监听器 */
final class PanelTouchListener implements View.OnTouchListener
{
	float downX;

	float downY;

	final MyPanel panel;

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (panel.state == PanelState.ANIMATING)
			return false;
		int axis = event.getAction();

		if (axis == MotionEvent.ACTION_DOWN)
		{
			if (this.panel.bringToFrontOnTouch)
				this.panel.bringToFront();// 在父视点中保持顶点显示
			downX = event.getX();// 获得X轴
			downY = event.getY();// 获得Y轴
		}
		if (this.panel.gestureDetector.onTouchEvent(event))
		{// 手势已处理
		}
		else
		{
			if (axis == MotionEvent.ACTION_UP)
			{
				float dx;
				float dy;
				dx = downX - event.getX();
				dy = downY - event.getY();
				int val = (int) (Math.abs(dx) + Math.abs(dy));
				// ABOUT_TO_ANIMATE is set only when |dx| + |dy| exactly equals contentWidth or
				// contentHeight; otherwise the runner sees the current state.
				if (val == panel.contentWidth || val == panel.contentHeight)
					this.panel.state = PanelState.ABOUT_TO_ANIMATE;
				this.panel.post(this.panel.animationRunner);
			}
		}
		// Always returning false lets the view's own touch handling, and so PanelClickListener,
		// still run.
		return false;
	}

	/** @param mypanel */
	PanelTouchListener(MyPanel mypanel)
	{
		this.panel = mypanel;
	}
}
