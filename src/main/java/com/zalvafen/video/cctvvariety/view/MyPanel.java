/*
 * A LinearLayout holding a handle view and a content view, both named by resource ids in its XML
 * attributes. The handle's click and touch listeners, the gesture detector and the animator all
 * receive this panel and share its package-visible fields. initChange starts each open or close
 * and fixes its direction in closing. While the state is TRACKING or FLYING, trackX and trackY
 * shift the drawing. afterAnimation finishes the change by swapping the handle drawable and
 * telling the listener.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.zalvafen.video.cctvvariety.StyleableIds;

/**
 * 可滑动打开和关闭的面板: handle点击或拖动时content平移出现或收起.
 * position 0 上, 1 下, 2 左, 3 右; 上下时纵向(orientation 1)滑动.
 */
public class MyPanel extends LinearLayout {

	/**
	 * Starts at READY, and only READY accepts a new change through initChange.
	 */
	PanelState state = PanelState.READY;
	/**
	 * True when the running change hides the content. Set from the content's visibility when the
	 * change begins.
	 */
	boolean closing;
	View handle;
	View content;
	int position;
	float velocity;
	int orientation;
	int contentHeight;
	int contentWidth;
	float trackX;
	float trackY;
	boolean linearFlying;
	int duration;
	Interpolator interpolator;
	boolean bringToFrontOnTouch;
	final PanelAnimationListener animationListener = new PanelAnimationListener(this);
	final PanelAnimator animationRunner = new PanelAnimator(this);
	final GestureDetector gestureDetector;

	private final int handleId;
	private final int contentId;
	private final Drawable openedHandle;
	private final Drawable closedHandle;
	private PanelListener panelListener;

	public MyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index into StyleableIds.styleableIds, so the order of that array
		// decides which value is which. Defaults: position 1, duration 750, linear flying off,
		// bring to front on touch on.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.styleableIds);
		position = a.getInt(0, 1);
		duration = a.getInteger(1, 750);
		handleId = a.getResourceId(2, 0);
		contentId = a.getResourceId(3, 0);
		linearFlying = a.getBoolean(4, false);
		openedHandle = a.getDrawable(5);
		closedHandle = a.getDrawable(6);
		bringToFrontOnTouch = a.getBoolean(7, true);
		a.recycle();
		// Example: position 1 (bottom) gives VERTICAL and position 3 (right) gives HORIZONTAL, so
		// handle and content stack along the slide direction.
		orientation = (position == 0 || position == 1) ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		gestureDetector = new GestureDetector(context, new PanelGestureListener(this));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must name descendants. Otherwise handle is null and the listener calls below
		// throw during inflation.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new PanelClickListener(this));
		handle.setOnTouchListener(new PanelTouchListener(this));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// a gone content keeps the size of its last layout
		contentWidth = content.getWidth();
		contentHeight = content.getHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The offset applies only during tracking or flying. In READY and ABOUT_TO_ANIMATE the
		// children draw at their layout positions.
		if (state == PanelState.TRACKING || state == PanelState.FLYING) {
			canvas.translate(trackX, trackY);
		}
		super.dispatchDraw(canvas);
	}

	public void setPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	/** 准备一次打开或关闭; 动画进行中返回false */
	boolean initChange() {
		if (state != PanelState.READY) {
			return false;
		}
		state = PanelState.ABOUT_TO_ANIMATE;
		// The current visibility decides the direction: content that is visible means this change
		// closes it.
		closing = content.getVisibility() == VISIBLE;
		if (!closing) {
			// Opening shows the content first, so it is laid out and can be drawn sliding in.
			content.setVisibility(VISIBLE);
		}
		return true;
	}

	static void afterAnimation(MyPanel panel) {
		// After a close the handle shows closedHandle, after an open openedHandle. A missing
		// drawable leaves the handle as it is.
		Drawable handleBackground = panel.closing ? panel.closedHandle : panel.openedHandle;
		if (handleBackground != null) {
			panel.handle.setBackgroundDrawable(handleBackground);
		}
		if (panel.panelListener != null) {
			if (panel.closing) {
				panel.panelListener.onPanelClosed(panel);
			} else {
				panel.panelListener.onPanelOpened(panel);
			}
		}
	}

	/**
	 * Example: clamp(-250, -200, 0) gives -200, clamp(-30, -200, 0) gives -30, and clamp(30, -200,
	 * 0) gives 0.
	 */
	static float clamp(float value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public boolean isOpened() {
		return content.getVisibility() == VISIBLE;
	}

	public void close() {
		// A second close before the posted runner starts is refused, because initChange has
		// already moved the state away from READY.
		if (isOpened() && initChange()) {
			// Posting queues the runner on the view's message queue, so it starts after the
			// current message.
			post(animationRunner);
		}
	}
}
