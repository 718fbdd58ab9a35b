/*
 * ImageView that can draw one tinted frame. After setGrad, the next onDraw paints the background
 * bitmap through a color matrix and clears the flag, so later draws return to normal ImageView
 * drawing. The background must be a BitmapDrawable at that moment, because it is cast to read its
 * bitmap.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{

	/**
	 * Scales red, green and blue by 0.2 and adds 50, keeping alpha, so a channel of 200 becomes
	 * 90, 0 becomes 50, and 255 becomes 101.
	 */
	private static final float[] grayscaleMatrix = {
		0.2f,0,0,0,50,
		0,0.2f,0,0,50,
		0,0,0.2f,0,50,
		0,0,0,1,0  
	};
	/**
	 * Holds the background from the tinted frame so it can be set again on later draws.
	 */
	private Drawable savedBackground = null;
	
	public MyImageView(Context context) {
		super(context);
	}

	private boolean grayscale = false;
	@Override
	protected void onDraw(Canvas canvas) {
		if (grayscale) {
			savedBackground = this.getBackground();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ColorMatrix colorMatrix = new ColorMatrix();
		    colorMatrix.set(grayscaleMatrix);  
		    ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(colorFilter);	
	        // The bitmap is drawn unscaled at the top-left corner.
	        canvas.drawBitmap(((BitmapDrawable)this.getBackground()).getBitmap(), 0, 0, paint);
	        grayscale = !grayscale;
		} else {
			// Once a tinted frame has been drawn, later draws reapply the saved background before
			// drawing the image.
			if( savedBackground != null ) {
				this.setBackgroundDrawable(savedBackground);
			}
			super.onDraw(canvas);
		}
	}

	public void setGrad(){
		grayscale = true;
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
