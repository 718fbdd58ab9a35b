/*
 * A HorizontalScrollView under its own name. It has only the XML-inflation constructor, so it
 * cannot be built in code from a Context alone.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 子菜单的横向滚动容器.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
