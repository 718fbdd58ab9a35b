/*
 * Keeps a panel's state in step with its slide animation: ANIMATING on start, and READY at the
 * end, where a closing panel also hides its content before MyPanel.afterAnimation runs.
 * PanelAnimator repeats these end steps itself for moves of zero length.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.View;
import android.view.animation.Animation;

/** 平移动画监听器类 */
final class PanelAnimationListener implements Animation.AnimationListener
{
	final MyPanel panel;

	@Override
	public void onAnimationEnd(Animation animation)
	{
		
			this.panel.state = PanelState.READY;
			if (this.panel.closing)
			{
				this.panel.content.setVisibility(View.GONE);
			}
			MyPanel.afterAnimation(this.panel);
		
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{
			this.panel.state = PanelState.ANIMATING;
		
	}

	/** @param myPanel */
	PanelAnimationListener(MyPanel myPanel)
	{
		this.panel = myPanel;
	}
}
