/*
 * Turns gestures on the panel into its drag and fling state, which the shared animationRunner then
 * reads. onScroll sets TRACKING and stores a clamped offset in trackX or trackY for drawing.
 * onFling sets FLYING with the velocity on the panel's axis and posts the runner. Orientation 1
 * uses the y axis with contentHeight, and other values use x with contentWidth.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** 手势触摸 */
final class PanelGestureListener implements GestureDetector.OnGestureListener
{
	/** 竖直方向累计滚动距离 */
	float downX = 0.0F;

	/** 水平方向累计滚动距离 */
	float downY = 0.0F;

	/** 面板 */
	final MyPanel panel;

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent motionevent)
	{
		// Each gesture builds its offsets up from zero, and the result of initChange is not used
		// here.
		downX = 0.0F;
		downY = 0.0F;
		this.panel.initChange();
		return true;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,
			float velocityX, float velocityY)
	{
		this.panel.state = PanelState.FLYING;
		if (this.panel.orientation == 1)
		{
			velocityY = velocityY;
		}
		else
		{
			velocityY = velocityX;
		}
		this.panel.velocity = velocityY;
		this.panel.post(this.panel.animationRunner);
		return true;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent motionevent)
	{
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1,
			float distanceX, float distanceY)
	{
		this.panel.state = PanelState.TRACKING;
		float offsetX = 0.0F;
		float offsetY = 0.0F;
		if (this.panel.orientation == 1)
		{
			// Subtracting distanceY adds up the finger's travel since the down event. Position 0
			// clamps it to [-contentHeight, 0] and other positions to [0, contentHeight], so with
			// height 200 a total of -260 stays at -200.
			downX -= distanceY;
			if (0 == this.panel.position)
			{
				float scroll = downX;
				int min = -this.panel.contentHeight;
				int max = 0;
				offsetY = MyPanel.clamp(scroll, min, max);
			}
			else
			{
				float scroll = downX;
				int min = 0;
				int max = this.panel.contentHeight;
				offsetY = MyPanel.clamp(scroll, min, max);
			}
		}
		else
		{
			downY = downY - distanceX;
			if (2 == this.panel.position)
			{
				float scroll = downY;
				int min = -this.panel.contentWidth;
				int max = 0;
				offsetX = MyPanel.clamp(scroll, min, max);
			}
			else
			{
				float scroll = downY;
				int min = 0;
				int max = this.panel.contentWidth;
				offsetX = MyPanel.clamp(scroll, min, max);
			}
		}
		// The view redraws only when the clamped offset moved, so dragging past a limit causes no
		// invalidate.
		if (offsetX != this.panel.trackX || offsetY != this.panel.trackY)
		{
			this.panel.trackX = offsetX;
			this.panel.trackY = offsetY;
			this.panel.invalidate();
		}
		return true;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent motionevent)
	{
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent motionevent)
	{
		// Returning false leaves a tap's ACTION_UP unhandled, so PanelTouchListener posts
		// animationRunner itself.
		return false;
	}

	/**
	 * @param myPanel 所属面板
	 */
	PanelGestureListener(MyPanel myPanel)
	{
		this.panel = myPanel;
	}
}
