/*
 * Horizontal strip of sub-menu icons whose size, margins and placeholder image come from the first
 * option of the "SubMenu" layer in ConfigParser. The constructors fill it with eight placeholder
 * icons at once. refreshIcons rebuilds it from ConfigParser.subIcons with click and touch
 * listeners and a parallel URL array, and updateIcon swaps in an image by its local path. Each
 * icon's id equals its index, which setClickBg compares against.
 */
package com.zalvafen.video.cctvvariety;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.ViewConfig;

import java.io.File;

public class SubMenuLayout extends LinearLayout {
	private final String tag = "SubMenuLayout";
	private Context context;
	ImageView[] menuIcons;
	/**
	 * menuUrls[i] holds the action URL for menuIcons[i]; it stays null until refreshIcons runs
	 * with at least one item.
	 */
	String[] menuUrls;
	private int itemCount = 0;

	public SubMenuLayout(Context c) {
		super(c);
		context = c;
		initSubMenuLayout();
	}

	public SubMenuLayout(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initSubMenuLayout();
	}

	private void initSubMenuLayout() {
		// Requires the "SubMenu" layer to be parsed before the view is built. Each placeholder
		// image comes from the download path, falling back to the built-in default icon when that
		// file does not decode.
		menuIcons = new ImageView[8];
		for (int i = 0; i < 8; i++) {
			menuIcons[i] = new ImageView(context);
			menuIcons[i].setId(i);
			ViewConfig vc = ConfigParser.layers.get("SubMenu").getOptions().get(0);
			Drawable bmp = Drawable.createFromPath(AppConfig.downloadPath + vc.getLabel());
			if (null != bmp)
				bmp = Utility.scaleDrawable(bmp, vc.getWidth(), vc.getHeight());
			else
				bmp = Utility.scaleDrawable(context.getResources().getDrawable(R.drawable.defaulticon), 
        				vc.getWidth(), vc.getHeight());
			menuIcons[i].setImageDrawable(bmp);
			menuIcons[i].setOnClickListener(new SubMenuItemLogger(this));

			LayoutParams lp = new LayoutParams(
					vc.getWidth(), vc.getHeight());
			lp.rightMargin = vc.getMargin();
			// The bottom margin takes the layer's column value.
			lp.bottomMargin=vc.getColumns();
			addView(menuIcons[i], lp);
		}
		Logger.debug(tag, "initSubMenuLayout()");

	}

	public final void disableIcons() {
		for (ImageView icon : menuIcons) {
			icon.setClickable(false);
			icon.setEnabled(false);
		}
	}

	public final void refreshIcons(Context c) {
		
		ConfigParser.printSubIcons();
		ViewConfig vc1 = ConfigParser.layers.get("SubMenu").getOptions().get(0);

		itemCount = ConfigParser.subIcons.size();
		if (itemCount > 0) {
			removeAllViews();
			menuUrls = new String[itemCount];
			menuIcons = new ImageView[itemCount];
			for (int i = 0; i < itemCount; i++) {
				menuIcons[i] = new ImageView(c);
				menuIcons[i].setId(i);
				menuIcons[i].setOnClickListener(new SubMenuItemClickListener(this, i));
				menuIcons[i].setOnTouchListener(new SubMenuTouchListener(this, i));
				
				ViewConfig vc = ConfigParser.subIcons.get(i);
				String pathName = AppConfig.downloadPath + vc.getLocalPath();
				Logger.debug(tag, "pathName:" + pathName);
				if (new File(pathName).exists()) {
					Drawable bmp = Drawable.createFromPath(pathName);
					if (null != bmp) {
						bmp = Utility.scaleDrawable(bmp, vc1.getWidth(), vc1.getHeight());
						menuIcons[i].setImageDrawable(bmp);
					} else {
						bmp = Drawable.createFromPath(AppConfig.downloadPath + vc1.getLabel());
						if (null != bmp)
							bmp = Utility.scaleDrawable(bmp, vc1.getWidth(), vc1.getHeight());
						else
							bmp = Utility.scaleDrawable(c.getResources().getDrawable(R.drawable.defaulticon), 
	                				vc1.getWidth(), vc1.getHeight()); 
						menuIcons[i].setImageDrawable(bmp);						
					}
				} else {
					Drawable bmp = Drawable.createFromPath(AppConfig.downloadPath + vc1.getLabel());
					if (null != bmp)
						bmp = Utility.scaleDrawable(bmp, vc1.getWidth(), vc1.getHeight());
					else
						bmp = Utility.scaleDrawable(c.getResources().getDrawable(R.drawable.defaulticon), 
        						vc1.getWidth(), vc1.getHeight());
					menuIcons[i].setImageDrawable(bmp);
				}
				// Each sub-icon config must carry a payload with an action, or this line throws.
				menuUrls[i] = vc.getPayload().getAction().getUrl();

				LayoutParams lp = new LayoutParams(
						vc1.getWidth(), vc1.getHeight());
				lp.rightMargin = vc1.getMargin();
				lp.bottomMargin=vc1.getColumns();
				addView(menuIcons[i], lp);
				
			}
			postInvalidate();
		    Logger.debug(tag, "refreshSubMenuLayer()");

		}
	}

	public final void updateIcon(Context c, String id) {
		// Reloads the first icon whose config has this local path, stopping at the shorter of
		// subIcons and menuIcons so the index stays in range. A null id resets only the first icon
		// to the placeholder, since the loop breaks on its first pass.
		ViewConfig vc1 = ConfigParser.layers.get("SubMenu").getOptions().get(0);
		itemCount = ConfigParser.subIcons.size();
		for (int i = 0; i < itemCount && i < menuIcons.length; i++) {
			ViewConfig vc = ConfigParser.subIcons.get(i);
			if (null == id) {
				Drawable bmp = Drawable.createFromPath(AppConfig.downloadPath + vc1.getLabel());
				if (null != bmp)
					bmp = Utility.scaleDrawable(bmp, vc1.getWidth(), vc1.getHeight());
				else
					bmp = Utility.scaleDrawable(c.getResources().getDrawable(R.drawable.defaulticon), 
    						vc1.getWidth(), vc1.getHeight());
				menuIcons[i].setImageDrawable(bmp);
				break;
			} else if (vc.getLocalPath().equals(id)) {
				Drawable bmp = Drawable.createFromPath(AppConfig.downloadPath + id);
				if (null != bmp)
					menuIcons[i].setImageDrawable(Utility.scaleDrawable(bmp, vc1.getWidth(), vc1.getHeight()));
				else
					menuIcons[i].setImageDrawable(Utility.scaleDrawable(c.getResources().getDrawable(R.drawable.defaulticon),
							vc1.getWidth(), vc1.getHeight()));
				break;
			}
		}
	}

	public final void enableIcons() {
		for (ImageView icon : menuIcons) {
			icon.setClickable(true);
			icon.setEnabled(true);
		}
	}

	public final ImageView[] getIcons() {
		return menuIcons;
	}
	
	/**
	 * Gives the icon with the matching id the frame background and clears all the others; since
	 * ids are indices, at most one icon is framed.
	 */
	public void setClickBg(int viewId) {
		for(ImageView view: menuIcons) {
			if (view.getId() == viewId) {
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kuang));
			} else {
				view.setBackgroundDrawable(null);
			}
		}
	}
}
