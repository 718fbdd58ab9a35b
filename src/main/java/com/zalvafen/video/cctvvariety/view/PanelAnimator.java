/*
 * Runs one slide step for a panel and plays it as a TranslateAnimation that PanelAnimationListener
 * finishes. It picks start and end offsets from orientation, position and closing. Orientation 1
 * moves along y by contentHeight, and other values move along x by contentWidth. TRACKING starts
 * from the dragged offset and goes to the nearer end, while FLYING starts there and lets the fling
 * sign pick the direction.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/** 平移动画执行器 */
final class PanelAnimator implements Runnable
{

	@Override
	public void run()
	{
		if (this.panel.state == PanelState.FLYING)
		{
			// The fling sign decides the direction. For position 0 or 2 a velocity of 0 or below
			// closes, and for other positions a positive velocity closes: position 0 with velocity
			// -500 gives true ^ false, so closing.
			this.panel.closing = (0 == this.panel.position || 2 == this.panel.position) ^ this.panel.velocity > 0.0F;
		}
		int fromx = 0;
		int fromy = 0;
		int tox = 0;
		int toy = 0;
		int duration = 0;
		if (this.panel.orientation == 1)
		{
			toy = this.panel.contentHeight;
			if (!this.panel.closing)
			{
				toy = 0 != this.panel.position ? toy : -toy;
				fromy = toy;
				fromx = 0;
				toy = 0;
			}
			else
			{
				toy = 0 != this.panel.position ? toy : -toy;
				fromy = 0;
			}
			if (this.panel.state == PanelState.TRACKING)
			{
				// The panel snaps to the end nearer the drag. With height 200, position 0 and an
				// opening run from -200 to 0, trackY -150 is 50 from -200 and 150 from 0, so
				// closing flips and the run goes from -150 back to -200.
				if (Math.abs(this.panel.trackY - (float) fromy) < Math
						.abs(this.panel.trackY - (float) toy))
				{
					this.panel.closing = !this.panel.closing;
				}
				else
				{
					fromy = toy;
				}
				int tracked = (int) this.panel.trackY;
				toy = fromy;
				fromy = tracked;
			}
			else if (this.panel.state == PanelState.FLYING)
			{
				fromy = (int) this.panel.trackY;
			}
			if (this.panel.state == PanelState.FLYING && this.panel.linearFlying)
			{
				// A linear fling lasts distance over speed, with a floor of 20 ms: 200 px at 1000
				// px/s gives 200 ms.
				duration = Math
						.max(
								(int) (Math
										.abs((float) (toy - fromy)
												/ this.panel.velocity) * 1000F),
								20);
			}
			else
			{
				// Otherwise the full duration is scaled by the share of travel left, using integer
				// division: 750 with 100 of 200 px gives 375 ms.
				duration = (this.panel.duration * Math.abs(toy - fromy))
						/ this.panel.contentHeight;
			}
		}
		else
		{
			tox = this.panel.contentWidth;
			if (!this.panel.closing)
			{
				tox = 2 == this.panel.position ? -tox : tox;
				fromx = tox;
				tox = 0;
			}
			else
			{
				tox = 2 == this.panel.position ? -tox : tox;
				fromx = 0;
			}
			if (this.panel.state == PanelState.TRACKING)
			{
				if (Math.abs(this.panel.trackX - (float) fromx) < Math
						.abs(this.panel.trackX - (float) tox))
				{
					this.panel.closing = !this.panel.closing;
				}
				else
				{
					fromx = tox;
				}
				int tracked = (int) this.panel.trackX;
				tox = fromx;
				fromx = tracked;
			}
			else if (this.panel.state == PanelState.FLYING)
			{
				fromx = (int) this.panel.trackX;
			}
			if (this.panel.state == PanelState.FLYING && this.panel.linearFlying)
			{
				duration = Math
						.max(
								(int) (Math
										.abs((float) (tox - fromx)
												/ this.panel.velocity) * 1000F),
								20);
			}
			else
			{
				duration = (this.panel.duration * Math.abs(tox - fromx))
						/ this.panel.contentWidth;
			}
		}

		this.panel.trackY = 0;
		this.panel.trackX = 0;
		// A zero duration, for example when no distance is left, finishes at once without an
		// animation.
		if (duration == 0)
		{
			this.panel.state = PanelState.READY;
			if (this.panel.closing)
			{
				this.panel.content.setVisibility(View.GONE);
			}
			MyPanel.afterAnimation(this.panel);
		}
		else
		{
			Animation animation = new TranslateAnimation(fromx, tox, fromy, toy);
			animation.setDuration(duration);// 动画时长
			animation.setAnimationListener(this.panel.animationListener);
			if (this.panel.state == PanelState.FLYING && this.panel.linearFlying)
			{
				animation.setInterpolator(new LinearInterpolator());// 设置线性变化
			}
			else
			{
				if (this.panel.interpolator != null)
				{
					animation.setInterpolator(this.panel.interpolator);
				}
			}
			this.panel.startAnimation(animation);
		}
	}

	/** @param pPanel */
	PanelAnimator(MyPanel pPanel)
	{
		this.panel = pPanel;
	}

	final MyPanel panel;
}
