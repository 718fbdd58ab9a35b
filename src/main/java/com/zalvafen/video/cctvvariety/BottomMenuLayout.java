/*
 * Builds a horizontal footer bar of image buttons from the "TabFooter" layer in
 * ConfigParser.layers. Each configured option gets one ImageView, with a click listener carrying
 * the option's action URL and a touch listener carrying its index. The icons and the bar
 * background come from files under AppConfig.downloadPath when they exist and are scaled to the
 * configured sizes; bundled drawables are used when they don't. Callers can enable or disable all
 * items, replace an item's click listener by index, read the index of the option captioned back,
 * and attach a view flipper.
 */
package com.zalvafen.video.cctvvariety;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.ViewConfig;
import com.zalvafen.video.cctvvariety.view.MyViewFlipper;

public class BottomMenuLayout extends LinearLayout {
	private final String tag="BottomMenuLayout";
	private Context context;
	Drawable[] normalIcons;
	Drawable[] pressedIcons;
	public ImageView[] menuItems;
	MyViewFlipper flipper;
	
	private int backIndex=0;
	
	private int itemCount=0;
	
	/**
	 * This field is static, so every instance shares it; it starts at -1, and nothing in this
	 * class writes to it.
	 */
	public static int selectedIndex=-1;
	
	
	public BottomMenuLayout(Context context) {
		super(context);
		this.context=context;
		initMenu();
	}
	
	public BottomMenuLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context=context;
		initMenu();
	}
	
	/**
	 * Both constructors call this method. It needs ConfigParser.layers to already hold a
	 * "TabFooter" entry, and the context must be an Activity because its display width sizes the
	 * background.
	 */
	private void initMenu()
	{

		// Each array holds five bundled defaults by option index. An option's file icon replaces
		// the default at the same index, so both arrays line up with menuItems by index.
		normalIcons=new Drawable[]{context.getResources().getDrawable(R.drawable.back),
				context.getResources().getDrawable(R.drawable.servies),
				context.getResources().getDrawable(R.drawable.home_normal),
				context.getResources().getDrawable(R.drawable.shortcut),
				context.getResources().getDrawable(R.drawable.search)};
		
		pressedIcons=new Drawable[]{context.getResources().getDrawable(R.drawable.backpress),
				context.getResources().getDrawable(R.drawable.servicepress),
				context.getResources().getDrawable(R.drawable.homepress),
				context.getResources().getDrawable(R.drawable.shortcut_high),
				context.getResources().getDrawable(R.drawable.search_high)};
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// The file path is downloadPath plus the layer's URL. createFromPath returns null when the
		// file is missing or cannot be decoded, and that selects the bundled foot drawable below.
		Drawable scaledFootDrawable = Drawable.createFromPath(AppConfig.downloadPath+ConfigParser.layers.get("TabFooter").getUrl());
		if(scaledFootDrawable!=null)
		{
			scaledFootDrawable=Utility.scaleDrawable(scaledFootDrawable,display.getWidth(), ConfigParser.layers.get("TabFooter").getSize());
		this.setBackgroundDrawable(scaledFootDrawable);
		}else
		{
			this.setBackgroundDrawable(Utility.scaleDrawable(context.getResources().getDrawable(R.drawable.foot),display.getWidth(), ConfigParser.layers.get("TabFooter").getSize()));
		}
		
		this.setMinimumHeight(ConfigParser.layers.get("TabFooter").getSize());
		// itemCount sizes menuItems and also bounds the index check in setOnClickListener.
		itemCount=ConfigParser.layers.get("TabFooter").getOptions().size();
		menuItems=new ImageView[itemCount];
		
		LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, ConfigParser.layers.get("TabFooter").getSize(),0);
		
		this.setLayoutParams(lp);
		
		for ( int i=0;i<itemCount;i++ )
		{
			menuItems[i]=new ImageView(context);
			// Each view's id equals its index, so the ids run from 0 to itemCount-1 in option
			// order.
			menuItems[i].setId(i);
			ViewConfig config=ConfigParser.layers.get("TabFooter").getOptions().get(i);
			//back按钮的id需要动态得到
			if(config.getCaption().toLowerCase().equals("back"))
	    	   {
	    		   // If several captions equal "back" ignoring case, the last one sets backIndex.
	    		   backIndex=i;
	    	   }
			//先从sd卡上取
			Drawable tempNormal=Drawable.createFromPath(AppConfig.downloadPath+config.getLocalPath());
			
			// The local path supplies the normal icon and the remote path the pressed icon. Each
			// is optional, and each is scaled to the option's width and height.
			if(tempNormal!=null)
			{
				tempNormal=Utility.scaleDrawable(tempNormal,config.getWidth(), config.getHeight() );
				this.normalIcons[i]=tempNormal;
			}
			
			Drawable tempPressed=Drawable.createFromPath(AppConfig.downloadPath+config.getRemotePath());
			if(tempPressed!=null)
			{
				tempPressed=Utility.scaleDrawable(tempPressed,config.getWidth(), config.getHeight());
				this.pressedIcons[i]=tempPressed;
			}

			menuItems[i].setBackgroundDrawable(normalIcons[i]);
			menuItems[i].setOnClickListener(new BottomMenuItemClickListener(this, i,config.getPayload().getAction().getUrl()));
			menuItems[i].setOnTouchListener(new BottomMenuItemTouchListener(this,i));
			// Each item starts at its normal icon's intrinsic width, and weight 1 shares out the
			// leftover space; the height fills the bar.
			LinearLayout.LayoutParams bottomMenuItemLayoutParams = new LinearLayout.LayoutParams(normalIcons[i].getIntrinsicWidth(), LayoutParams.FILL_PARENT, 1.0f);
			this.addView(menuItems[i], bottomMenuItemLayoutParams);
		}
		
		
	}
	
	/**
	 * This iterates menuItems, so it only works after initMenu has run; disabled items stop
	 * delivering clicks to their listeners.
	 */
	public final void disableAll()
	{
		for(ImageView imgView : menuItems)
		{
			imgView.setEnabled(false);
		}
	}
	
	public final void enableAll()
	{
		for(ImageView imgView : menuItems)
		{
			imgView.setEnabled(true);
		}
	}
	
	
	public final int getBackIndex() {
		return backIndex;
	}

	public final Drawable[] getNormalIcons() {
		return normalIcons;
	}

	public void setFlipper(MyViewFlipper flipper) {
		this.flipper = flipper;
	}

	/**
	 * Ids outside 0 to itemCount-1 are ignored; for example, id 2 on a five-item bar replaces the
	 * listener that initMenu installed on the third item.
	 */
	public void setOnClickListener(int id,View.OnClickListener listener) {
		if(id >=0 && id< itemCount )
			menuItems[id].setOnClickListener(listener);
	}

	
	
}
