/*
 * Handles a click on the panel. It raises the panel in its parent when bringToFrontOnTouch is set,
 * and posts the shared animationRunner only if initChange returns true.
 */
package com.zalvafen.video.cctvvariety.view;

import android.view.View;

/** 面板点击监听器 */
final class PanelClickListener implements View.OnClickListener
{
	final MyPanel panel;

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View mView)
	{
		if (this.panel.bringToFrontOnTouch)
			this.panel.bringToFront();// 在父组件中将组件保持在最上层。
		if (this.panel.initChange())
			this.panel.post(this.panel.animationRunner);
	}

	/** @param pPanel */
	PanelClickListener(MyPanel pPanel)
	{
		this.panel = pPanel;
	}
}
