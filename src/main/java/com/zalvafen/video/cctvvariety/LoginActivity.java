/*
 * Hosts the app's main screen: a web view framed by a header, a five-tab top menu, a scrollable
 * sub menu and a bottom menu, all built from layer sections that ConfigParser loads from a
 * configuration file. onCreate parses the configuration when no layers exist yet, then initViews
 * stores every view in a static field so that static methods such as showProgress, showMenuMasks
 * and openWebView can be called from other classes and from the message handler. Those static
 * fields are set only once initViews has run, so every static UI method requires an instance to
 * have been created first. While a page loads, showProgress or showMenuMasks disable the menus,
 * and hideProgress or hideMenuMasks enable them again; the mask pair also holds back one URL until
 * the masks are lifted. The back key walks the history of whichever web view is shown and falls
 * back to an exit dialog.
 */
package com.zalvafen.video.cctvvariety;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.report.StatService;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.MessageDispatcher;
import com.zalvafen.video.cctvvariety.common.MainHandler;
import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.appwidget.MyAppWidgetProvider;
import com.zalvafen.video.cctvvariety.download2.DownloadController;
import com.zalvafen.video.cctvvariety.bridge.ProxyBridge;
import com.zalvafen.video.cctvvariety.broadcast.BootCompletedReceiver;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.log.Utility;
import com.zalvafen.video.cctvvariety.external.ExternalWebView;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.FilePath;
import com.zalvafen.video.cctvvariety.parser.LayoutConfig;
import com.zalvafen.video.cctvvariety.parser.ProtocolKeys;
import com.zalvafen.video.cctvvariety.parser.Section;
import com.zalvafen.video.cctvvariety.parser.ViewConfig;
import com.zalvafen.video.cctvvariety.view.Marker;
import com.zalvafen.video.cctvvariety.view.MyHorizontalScrollView;
import com.zalvafen.video.cctvvariety.view.MyViewFlipper;
import com.zalvafen.video.cctvvariety.view.MyWebView;

import java.util.List;

/**
 * Implements MessageDispatcher by forwarding to its own MainHandler, and Marker so that initViews
 * can hand this instance to the main web view through viewFlipperInter.
 */
public class LoginActivity extends Activity implements MessageDispatcher,Marker {
	
	private static RelativeLayout headerLayout;
	private static TextView headerText;
	private ImageView headerImage;
	
	private static LinearLayout topMenuLayout;
	public static SubMenuLayout subMenuLayout;
	private static LinearLayout subMenuMask;
	private static LinearLayout topMenuMask;
	private static LinearLayout headerMask;
	private static LinearLayout bottomMenuMask;
	public static ProgressBar webLoadingBar;
	/**
	 * Index i of a tab button matches pageUrls[i], topMenuBackgrounds[i] and
	 * subMenuBackgrounds[i], so all four arrays hold five slots.
	 */
	private static TextView[] pageButtons;
	/**
	 * Filled from the TabTop items in initViews; slots beyond the configured item count stay empty
	 * strings, so showPage for such a tab loads an empty URL.
	 */
	private static String[] pageUrls = new String[]{"", "", "", "", ""};
	
	public static MyHorizontalScrollView subMenuScroll;
	private static RelativeLayout firstLoadLayout;
	private static FrameLayout firstLoadFrame;
	private static FrameLayout subMenuFrame;
	private static FrameLayout topMenuFrame;
	private static FrameLayout bottomMenuFrame;
	static MyViewFlipper mainViewFlipper;
	public static MyWebView currentWebView;
	public static ExternalWebView externalWebView;
	private static BottomMenuLayout bottomMenuLayout;
	
	private static String homeTitle;
	
	private static boolean shortcutCreated = false;
	ImageView firstLoadImage;
	
	/**
	 * Built-in per-tab images that applyTabBackground scales when no downloaded image was decoded
	 * into the matching cache slot.
	 */
	private static int[] topMenuDrawables = new int[]{R.drawable.header1, R.drawable.header2, R.drawable.header3, R.drawable.header4, R.drawable.header5};
    /**
     * Downloaded and already scaled tab backgrounds; a null slot means the built-in drawable of
     * the same index is used instead.
     */
    private static Drawable[] topMenuBackgrounds = new Drawable[5];
    private static int[] subMenuDrawables = new int[]{R.drawable.header11, R.drawable.header22, R.drawable.header33, R.drawable.header44, R.drawable.header55};
    private static Drawable[] subMenuBackgrounds = new Drawable[5];
    
    public static Context appContext;
    public static DownloadController downloadController;
    /**
     * Last URL handed to externalWebView by openWebView; openWebView matches it by suffix and
     * showExternalPage by equality.
     */
    private static String currentUrl = "";
    /**
     * Set by showMenuMasks and loaded then cleared by hideMenuMasks; an empty string means nothing
     * is pending.
     */
    private static String pendingLoadUrl = "";
	/**
	 * Set by setPendingExternalUrl and loaded then cleared by loadPendingExternalUrl.
	 */
	private static String pendingExternalUrl = "";
	
	/**
	 * Receives messages from ProxyBridge, the main web view and this activity's MessageDispatcher
	 * methods.
	 */
	MainHandler messageHandler = new MainHandler(this);
    /**
     * When true, hideFirstLoad records in the FirstLoading preferences that the first-load overlay
     * was dismissed.
     */
    boolean firstLoading = false;
    
    /**
     * Within this class the flag is only ever set to true, by showProgress or setProgressShowing;
     * callers read it through isProgressShowing.
     */
    private static boolean progressShowing = false;
    /**
     * Tab whose backgrounds initViews applies at start; parsed from AppConfig.channelId when the
     * instance is constructed.
     */
    private final int initialTab = Integer.valueOf(AppConfig.channelId);
    
    /**
     * Switches both menu backgrounds to the tab, then loads that tab's configured URL in the main
     * web view; index must lie within 0 to 4, since both arrays have five slots.
     */
    public static void showPage(int index) {
    	applyTabBackground(index);
		Logger.debug("LoginActivity", "showWebView->url:" + pageUrls[index]);
		currentWebView.loadUrl(pageUrls[index]);
	}

	/**
	 * Besides showing the loading bar, disables every tab button, the sub menu and the bottom menu
	 * so that no navigation starts mid-load; hideProgress undoes each step.
	 */
	public static void showProgress(String msg){
    	Logger.debug("LoginActivity", "showProgress()" + msg);
		webLoadingBar.setVisibility(View.VISIBLE);
		for (TextView button: pageButtons) {
			button.setEnabled(false);
		}
		subMenuScroll.setClickable(false);
		subMenuLayout.disableIcons();
		
		bottomMenuLayout. disableAll();
		
		progressShowing = true;
}
	public static void  showToast(String str, int showTime){
		
		// showTime is passed straight through as the Toast duration, so it should be
		// Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(appContext, str, showTime).show();
	}
    
	public static void hideSubMenu() {
		subMenuScroll.setVisibility(View.GONE);
	}
	
	public static void applyTabBackground(int index) {
		// A negative index wraps to the last slot, so -1 becomes 4 with five backgrounds.
		if (index < 0) index = topMenuBackgrounds.length -1;
		if (topMenuBackgrounds[index] != null) {
			topMenuLayout.setBackgroundDrawable(topMenuBackgrounds[index]);
		} else {
			Section layer = ConfigParser.layers.get("TabTop");
			Drawable drawable = appContext.getResources().getDrawable(topMenuDrawables[index]);
			drawable = Utility.scaleDrawable(drawable, Utility.getScreenWidth(appContext), layer.getSize());
			topMenuLayout.setBackgroundDrawable(drawable);
		}
		
		// The sub menu chooses its source independently, so one bar may show a downloaded image
		// while the other shows a built-in one.
		if (subMenuBackgrounds[index] != null) {
			subMenuScroll.setBackgroundDrawable(subMenuBackgrounds[index]);
		} else {
			Section layer = ConfigParser.layers.get("SubMenu");
			Drawable drawable = appContext.getResources().getDrawable(subMenuDrawables[index]);
			drawable = Utility.scaleDrawable(drawable, Utility.getScreenWidth(appContext), layer.getSize());
			subMenuScroll.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Drawable.createFromPath returns null when the Title file is missing or undecodable, which
	 * selects the built-in header; either way the result is scaled to screen width by the layer
	 * size.
	 */
	private void initHeader() {
		headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
		headerText = (TextView) findViewById(R.id.headerText);
		
		Section titlelayer = ConfigParser.layers.get("Title");
		Drawable drawable = Drawable.createFromPath(AppConfig.downloadPath + titlelayer.getUrl());
		if(drawable==null){
			drawable = getResources().getDrawable(R.drawable.header);
			drawable = Utility.scaleDrawable(drawable, Utility.getScreenWidth(this), titlelayer.getSize());
		}else{
			drawable = Utility.scaleDrawable(drawable, Utility.getScreenWidth(this), titlelayer.getSize());
		}
		headerLayout.setBackgroundDrawable(drawable);
		
		// Only the first item with id titleText is applied; the break ignores later duplicates.
		for (LayoutConfig config : titlelayer.getItems()) {
			if ("titleText".equals(config.getId())) {
				headerText.setText(config.getText());
				headerText.setTextSize(config.getSize());
				break;
			}
		}
		
		headerImage = (ImageView) findViewById(R.id.headerImage);
		List<ViewConfig> options = titlelayer.getOptions();
		// Every option captioned logo is applied in turn, so with duplicates the last one wins;
		// each is scaled to the width and height the option gives.
		for (int n = 0; n < options.size(); ++n) {
			if ("logo".equals(options.get(n).getCaption())) {
				String path=options.get(n).getLocalPath();
				drawable = Drawable.createFromPath(AppConfig.downloadPath + path);
				int heightP = options.get(n).getHeight();
				int widthP = options.get(n).getWidth();
				if(drawable==null){
					// Uses appContext, which onCreate has already set to this activity before
					// initViews calls this method.
					drawable = appContext.getResources().getDrawable(R.drawable.logo_normal);
					drawable = Utility.scaleDrawable(drawable, widthP, heightP);
					headerImage.setImageDrawable(drawable);
				}else{
					drawable = Utility.scaleDrawable(drawable, widthP, heightP);
					headerImage.setImageDrawable(drawable);
				}
			}
		}
}
	
	
	/**
	 * Must run after setContentView and after ConfigParser.layers holds the TabTop, SubMenu and
	 * Title sections, because it looks up each of them and dereferences the result directly.
	 */
	private void initViews() {
		firstLoadLayout = (RelativeLayout) findViewById(R.id.main_firstLoadLayout);
		firstLoadFrame = (FrameLayout) findViewById(R.id.main_fl_firstLoad);
		firstLoadImage = (ImageView) findViewById(R.id.main_firstLoadImage);
		
		mainViewFlipper = (MyViewFlipper) findViewById(R.id.mainViewFlipper);
		
		externalWebView = (ExternalWebView) findViewById(R.id.externalWebView);
		
		externalWebView.setWebChromeClient(new LoginWebChromeClient(this));
		
		topMenuFrame = (FrameLayout) findViewById(R.id.topMenuFrameLayout);
		
		topMenuLayout = (LinearLayout) findViewById(R.id.topmenu);
		
		pageButtons = new TextView[] {
				(TextView) findViewById(R.id.page1),
				(TextView) findViewById(R.id.page2),
				(TextView) findViewById(R.id.page3),
				(TextView) findViewById(R.id.page4),
				(TextView) findViewById(R.id.page5)
				};
		
		Section topMenuLayer = ConfigParser.layers.get("TabTop");
		Section subMenuLayer = ConfigParser.layers.get("SubMenu");
		List<LayoutConfig> configs = topMenuLayer.getItems();
		// The minimum height equals the TabTop size, the same height the top backgrounds are
		// scaled to.
		topMenuLayout.setMinimumHeight(topMenuLayer.getSize());
		for (int i=0;i<pageButtons.length;++i) {
			// With fewer than five configured items, the remaining buttons keep their layout text
			// and their pageUrls entry stays empty.
			if (i < configs.size()) {
				LayoutConfig config = configs.get(i);
				pageUrls[i] = config.getAction().getAction().getUrl();
				// Each configured button's view id becomes its tab index, 0 to 4.
				pageButtons[i].setId(i);
				pageButtons[i].setTextSize(config.getSize());
				pageButtons[i].setTextColor(Color.WHITE);
				pageButtons[i].setText(config.getText());
				pageButtons[i].setOnClickListener(new StopLoadingClickListener(this, i));
				
				List<FilePath> fileList = config.getAction().getItems();
				if (fileList != null) {
					for (int j = 0; j < fileList.size(); ++j) {
						// The file's directory decides which cache it fills; if several files name
						// the same directory, the last one that decodes wins for this tab.
						if ("TabTop".equals(fileList.get(j).getDirectory())) {
							String filePath = fileList.get(j).getPath();
							Options options = new Options();
							// A sample size of 4 decodes a quarter of each dimension, e.g. a
							// 1080x200 image becomes 270x50, about a sixteenth of the memory,
							// before it is scaled up to screen width by layer size.
							options.inSampleSize = 4;
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.downloadPath + filePath, options);
							// A file that fails to decode leaves the slot null, so
							// applyTabBackground falls back to the built-in image.
							if (bitmap != null) {
								Drawable drawable = new BitmapDrawable(bitmap);
								drawable = Utility.scaleDrawable(drawable, Utility.getScreenWidth(appContext), topMenuLayer.getSize());
								topMenuBackgrounds[i] = drawable;
							}
						} else if ("SubMenu".equals(fileList.get(j).getDirectory())) {
							String filePath = fileList.get(j).getPath();
							Options options = new Options();
							options.inSampleSize = 4;
							options.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.downloadPath + filePath, options);
							if (bitmap != null) {
								Drawable drawable = new BitmapDrawable(bitmap);
								drawable = Utility.scaleDrawable(drawable, Utility.getScreenWidth(appContext), subMenuLayer.getSize());
								subMenuBackgrounds[i] = drawable;
							}
						}
					}
				}
			}
		}
		subMenuScroll = (MyHorizontalScrollView) findViewById(R.id.submenu);
		subMenuFrame = (FrameLayout) findViewById(R.id.subMenuFrameLayout);
		subMenuLayout = (SubMenuLayout)subMenuScroll.findViewById(R.id.submenulayout);
		// Runs only here because initHeader needs the header views and applyTabBackground needs
		// topMenuLayout and subMenuScroll, all assigned above.
		initHeader();
		applyTabBackground(initialTab);
		
		webLoadingBar = (ProgressBar) findViewById(R.id.webLoadingBar);
		bottomMenuFrame = (FrameLayout) findViewById(R.id.bottomMenuFrameLayout);
		bottomMenuLayout = (BottomMenuLayout) findViewById(R.id.bottommenu);
		
		bottomMenuLayout.setFlipper(mainViewFlipper);
		// The bottom menu gets the flipper, and its back item is wired to BackKeyClickListener at
		// the index the layout reports.
		bottomMenuLayout.setOnClickListener(bottomMenuLayout.getBackIndex(), new BackKeyClickListener(this));

		currentWebView = (MyWebView) findViewById(R.id.currentWebView);
		// Exposes a ProxyBridge to page JavaScript under the name AliansBridge; the bridge is
		// given messageHandler to post its work to.
		currentWebView.addJavascriptInterface(new ProxyBridge(this, messageHandler), "AliansBridge");
		currentWebView.setProgressBar(webLoadingBar);
		currentWebView.setHandler(messageHandler);
		currentWebView.viewFlipperInter = this;
		// Sets the listener on all five buttons, including those left without one because no item
		// was configured for them.
		for (int i=0; i < pageButtons.length; ++i) {
			pageButtons[i].setOnClickListener(new StopLoadingClickListener(this, i));
		}
		
    	firstLoadLayout.setOnClickListener(new LoginActionClickListener(this));
    	firstLoadFrame.setOnClickListener(new ToggleIconClickListener(this));
	}
    
	/**
	 * The dialog does not end the activity by itself; its buttons delegate to
	 * ExitDialogClickListener and CancelDialogClickListener.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.system_exit_msg)).setIcon(
                R.drawable.ic_menu_info_details).setPositiveButton(getString(R.string.system_exit_ok), 
                new ExitDialogClickListener(this)).setNegativeButton(getString(R.string.system_exit_cancel),
                new CancelDialogClickListener(this)).show();
	}
	
	/**
	 * Undoes the disabling done by showProgress; progressShowing is left as it is.
	 */
	public static void hideProgress(String msg){
    	Logger.debug("LoginActivity", "destroyProgress()" + msg);
		
        webLoadingBar.setVisibility(View.GONE);
        
        for (TextView button: pageButtons) {
			button.setEnabled(true);
		}
		subMenuScroll.setClickable(true);
		subMenuLayout.enableIcons();
		bottomMenuLayout.enableAll();
		
		// Runs once per process while shortcutCreated is false: it stores the current version name
		// under shortcut in the shortcut preferences, then sets the flag so later calls skip this
		// block.
		if (!shortcutCreated) {
			final SharedPreferences setting = appContext.getSharedPreferences("shortcut", Context.MODE_PRIVATE);
			String version = setting.getString("shortcut", null);
			if (version != null) {
				version.equals(Utility.getVersionName(appContext));
			}
			SharedPreferences.Editor edit = setting.edit();
			edit.putString("shortcut", Utility.getVersionName(appContext));
			edit.commit();
			shortcutCreated = true;
		}
}
	/**
	 * When firstLoading is true, it persists state=true under FirstLoading, which onCreate reads
	 * back into shortcutCreated to hide the overlay at the start of later launches.
	 */
	public final void hideFirstLoad(){
		if (firstLoading) {
			SharedPreferences.Editor editfirstLoad = this.getSharedPreferences("FirstLoading", Context.MODE_PRIVATE).edit();
			editfirstLoad.putBoolean("state", true);
			editfirstLoad.commit();
		}
		firstLoadLayout.setVisibility(View.GONE);
	}

	/**
	 * The three MessageDispatcher methods forward unchanged to messageHandler and return its
	 * result.
	 */
	@Override
	public final boolean sendMessage(Message msg) {
		return messageHandler.sendMessage(msg);
	}

	@Override
	public final boolean post(Runnable action) {
		return messageHandler.post(action);
	}

	@Override
	public final boolean sendEmptyMessage(int msgId) {
		return messageHandler.sendEmptyMessage(msgId);
	}
	public static void hideTopMenu() {
		topMenuLayout.setVisibility(View.GONE);
		
	}

	public static void setHeaderText(String text) {
		headerText.setText(text);
	}

	public static void showSubMenu() {
		// isShown is false also when an ancestor is hidden; setting VISIBLE again in that case
		// changes nothing on screen.
		if (!subMenuScroll.isShown()) {
			subMenuScroll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the TabFooter option whose caption equals contentName and records its index as
	 * BottomMenuLayout.selectedIndex; option order must match menuItems order, since the same
	 * index addresses both.
	 */
	public static void changeFooterIcon(String contentName) {
		Logger.debug("changeIcon", contentName);
		Section bottomMenuLayer = ConfigParser.layers.get("TabFooter");
		List<ViewConfig> opts = bottomMenuLayer.getOptions();
		for (int i=0;i<opts.size();++i) {
			ViewConfig opt = opts.get(i);
			
			if (contentName.equals(opt.getCaption())) {
				Logger.debug("changeIcon:equals", opt.getCaption());
				// Resets the previous item's icon, from its downloaded file or from getNormalIcons
				// as a fallback; e.g. with selectedIndex 2 and a match at 3, item 2 is reset and
				// selectedIndex becomes 3. Index 0 is never reset here, and no match leaves the
				// selection unchanged.
				if (BottomMenuLayout.selectedIndex > 0 && BottomMenuLayout.selectedIndex != i) {
					ViewConfig opt2 = opts.get(BottomMenuLayout.selectedIndex);
					Drawable drawable = Drawable.createFromPath(AppConfig.downloadPath + opt2.getLocalPath());
					if (drawable != null) {
						bottomMenuLayout.menuItems[BottomMenuLayout.selectedIndex].setBackgroundDrawable(drawable);
					} else {
						bottomMenuLayout.menuItems[BottomMenuLayout.selectedIndex].setBackgroundDrawable(bottomMenuLayout.getNormalIcons()[BottomMenuLayout.selectedIndex]);
					}
				}
				BottomMenuLayout.selectedIndex = i;
			}
		}
	}

	public static void showTopMenu() {
		if (!topMenuLayout.isShown()) {
			topMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	// Disables the menus and covers each visible one with a mask until the pending url is loaded
	public static void showMenuMasks(String url) {
		// Only one URL is held; a second call before hideMenuMasks overwrites the first.
		pendingLoadUrl = url;
		
		for (TextView button: pageButtons) {
			button.setEnabled(false);
		}
		subMenuScroll.setClickable(false);
		subMenuLayout.disableIcons();
		bottomMenuLayout.disableAll();
		
		// Each mask is created once, sized to the covered view at that moment, added hidden, and
		// then shown only while the covered view is on screen; a view not yet laid out reports a
		// height of 0, and the mask keeps that height.
		if (bottomMenuMask == null) {
			bottomMenuMask = new LinearLayout(appContext);
			bottomMenuMask.setBackgroundResource(R.drawable.meng_bg);
			bottomMenuFrame.addView(bottomMenuMask,
					new LinearLayout.LayoutParams(Utility.getScreenWidth(appContext), bottomMenuLayout.getHeight()));
			bottomMenuMask.setVisibility(View.GONE);
		}
		if (bottomMenuLayout.isShown()) {
			bottomMenuMask.setVisibility(View.VISIBLE);
		}
		
		if (topMenuMask == null) {
			topMenuMask = new LinearLayout(appContext);
			topMenuMask.setBackgroundResource(R.drawable.meng_bg);
			topMenuFrame.addView(topMenuMask,
					new LinearLayout.LayoutParams(Utility.getScreenWidth(appContext), topMenuLayout.getHeight()));
			topMenuMask.setVisibility(View.GONE);
		}
		if(topMenuLayout.isShown()) {
			topMenuMask.setVisibility(View.VISIBLE);
		}
		
		if (subMenuMask == null) {
			subMenuMask = new LinearLayout(appContext);
			subMenuMask.setBackgroundResource(R.drawable.meng_bg);
			subMenuFrame.addView(subMenuMask,
					new LinearLayout.LayoutParams(subMenuLayout.getWidth(), subMenuLayout.getHeight()));
			subMenuMask.setVisibility(View.GONE);
		}
		// Only the width is taken again from the sub menu on each call; the height stays as it was
		// when the mask was created.
		if (subMenuLayout.isShown()) {
			int width = subMenuLayout.getWidth();
			ViewGroup.LayoutParams params = subMenuMask.getLayoutParams();
			params.width = width;
			subMenuMask.setVisibility(View.VISIBLE);
		}

		if (headerMask == null) {
			headerMask = new LinearLayout(appContext);
			headerMask.setBackgroundResource(R.drawable.meng_bg);
			// The header mask is added inside the header itself; added last, it is drawn above the
			// header's children.
			headerLayout.addView(headerMask,
					new LinearLayout.LayoutParams(Utility.getScreenWidth(appContext), headerLayout.getHeight()));
			headerMask.setVisibility(View.GONE);
		}
		if (headerLayout.isShown()) {
			headerMask.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * Loads the pending URL first and clears it so that it is loaded only once, then re-enables
	 * the menus; the null checks cover masks that no showMenuMasks call has created yet.
	 */
	public static void hideMenuMasks() {
		if (!TextUtils.isEmpty(pendingLoadUrl)) {
			currentWebView.loadUrl(pendingLoadUrl);
			pendingLoadUrl = "";
		}
		
		for (TextView button: pageButtons)
			button.setEnabled(true);
		subMenuScroll.setClickable(true);
		subMenuLayout.enableIcons();
		bottomMenuLayout.enableAll();
		
		if (bottomMenuMask != null) bottomMenuMask.setVisibility(View.GONE);
		if (topMenuMask != null) topMenuMask.setVisibility(View.GONE);
		if (subMenuMask != null) subMenuMask.setVisibility(View.GONE);
		if (headerMask != null) headerMask.setVisibility(View.GONE);
	}

	/**
	 * Stores the URL and calls setNOMotionEvent(false); loadPendingExternalUrl later loads it,
	 * clears it, and calls setNOMotionEvent(true).
	 */
	public static void setPendingExternalUrl(String url) {
		pendingExternalUrl = url;
		currentWebView.setNOMotionEvent(false);
	}

	public static void loadPendingExternalUrl() {
		if (!TextUtils.isEmpty(pendingExternalUrl)) {
			currentWebView.loadUrl(pendingExternalUrl);
			pendingExternalUrl = "";
		}
		currentWebView.setNOMotionEvent(true);
	}

	public static void openWebView(String url) {
		Logger.debug("LoginActivity", "openWebView " + url);
		if (currentUrl != null && currentUrl.endsWith(url)) {
			mainViewFlipper.showNext();
		} else {
			// A new URL loads in the external view with the menus disabled; the flip happens
			// later, in showExternalPage, once the same URL is reported.
			currentUrl = url;
			externalWebView.loadUrl(url);
			
			showProgress("LoginActivity#openWebView");
		}
	}

	public static void showMainPage() {
		// Flips forward only when the flipper is at index 0, so calling it repeatedly does not
		// cycle the views.
		if (mainViewFlipper.getCurrentIndex() == 0) {
			mainViewFlipper.showNext();
		}
	}

	public static void showExternalPage(String url) {
		// Needs an exact match with currentUrl; for any other URL it does nothing and the menus
		// stay disabled.
		if (currentUrl != null && currentUrl.equals(url)) {
			hideProgress("LoginActivity#toExternalWebView");
			if (mainViewFlipper.getCurrentIndex() == 0) {
				mainViewFlipper.showNext();
			}
		}
	}
	
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug("LoginActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("LoginActivity", "onCreate " + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
		super.onCreate(savedInstanceState);
		appContext = LoginActivity.this;
		// Layers are static, so the configuration is parsed only once per process and later
		// creations reuse it.
		if (ConfigParser.layers.size() == 0) {
			// Unless the is_downloads_file resource is true, downloaded files are read from the
			// app's internal files directory; the trailing slash is needed because file names are
			// appended directly.
			if (!getResources().getBoolean(R.bool.is_downloads_file)) AppConfig.downloadPath = getFilesDir().getAbsolutePath() + "/";
			String result=ConfigParser.parseConfigXml("ClientConfigurationFile.xml",appContext);
			// On a parse error it sends message 107 and returns before setContentView, so no view
			// or static view field is assigned.
			if("error".equals(result)){
				messageHandler.sendEmptyMessage(107);
				return ;
			}
			ConfigParser.printLayers();
			
			SharedPreferences setting = getSharedPreferences("UUID", MODE_PRIVATE);
			// A stored UUID replaces accountName; without one, the current value is kept.
			AppConfig.accountName = setting.getString("UUID", AppConfig.accountName);
		}
		// Statistics start only when debugEnabled is set; any exception is logged and startup
		// continues.
		if (AppConfig.debugEnabled)
			try {
				StatService.init(appContext);
				StatService.registerCrashHandler(LoginActivity.this);
			} catch (Exception e) {
				Logger.debug("LoginActivity", e.toString());
			} 

		setContentView(R.layout.main);	
		// arms the notification polling that otherwise starts only after a reboot
		sendBroadcast(new Intent(this, BootCompletedReceiver.class));
		homeTitle = getResources().getString(R.string.s_home);
		
 		downloadController = DownloadController.getInstance(getApplicationContext());
        // The FirstLoading state both hides the first-load overlay below and, through
        // shortcutCreated, skips the preference write in hideProgress.
        shortcutCreated = this.getSharedPreferences("FirstLoading", Context.MODE_PRIVATE).getBoolean("state", false);
		Logger.debug("LoginActivity", "onCreate1 " + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
		initViews();
		if (shortcutCreated) firstLoadLayout.setVisibility(View.GONE);
		
		// The default is serverUrl; a widget launch with a stored content id uses that widget's
		// URL, and a notification launch uses the login_loadurl extra.
		String url = AppConfig.serverUrl;
		if (getIntent() != null)
		{
			String launchedFrom = getIntent().getStringExtra("loginform");
			Logger.info("LoginActivity", "onCreate loginfrom  = " + launchedFrom);
			int contentListId = MyAppWidgetProvider.getInstance().getPreviousContentId(this);
			Logger.info("LoginActivity", "onCreate getContentListId  = " + contentListId + ", ParseXML.list_appwidget.size() = " + ConfigParser.appWidgets.size());
			if ("MyAppWidgetProvider".equals(launchedFrom) && -1 != contentListId) 
			{
				if (ConfigParser.appWidgets.size() == 0)
					ConfigParser.loadLocalAppWidgets(this);
				// The stored id is used directly as a list index, so it must be smaller than the
				// widget count.
				if (ConfigParser.appWidgets.size() > 0)
		    	url = ConfigParser.appWidgets.get(contentListId).getUrl();
				
			} 
			else if ("NotifyHandlerProvider".equals(launchedFrom)) 
			{
				url = getIntent().getStringExtra("login_loadurl");
			} 
		}
		
		// Any empty or null choice falls back: e.g. a NotifyHandlerProvider launch without
		// login_loadurl gives null, which TextUtils.isEmpty treats as empty, so serverUrl loads.
		if (TextUtils.isEmpty(url)) url = AppConfig.serverUrl;
		Logger.info("LoginActivity", "onCreate loadurl  = " + url);
    	currentWebView.loadUrl(url);
		
		Logger.debug("LoginActivity", "onCreate" + Runtime.getRuntime().freeMemory() + "&" + Runtime.getRuntime().totalMemory());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.debug("LoginActivity", "onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();	
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.debug("LoginActivity", "onDestroy");
		super.onDestroy();
		// Cancels the notification that onPause shows.
		NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("LoginActivity", "onKeyDown ");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in order: the first-load overlay, then the main web view, then the
			// external one, and otherwise the exit dialog; true consumes the key.
			if (firstLoadLayout.isShown()) {
				hideFirstLoad();
			}else if (currentWebView.isShown()) {
				currentWebView.stopLoading();
				// While menus are masked, back lifts the masks, loading any deferred URL, and
				// loads the pending external URL instead of navigating.
				if (bottomMenuMask != null && bottomMenuMask.isShown()) {
					hideMenuMasks();
					
					loadPendingExternalUrl();
				} else {
					// While the loading bar is still visible after stopLoading, the key is
					// consumed and ignored.
					if (webLoadingBar.isShown()) return true;
					hideProgress("LoginActivity#goBack");
					// On the bundled 404 page it moves back two history entries instead of one,
					// skipping past the error page.
					if("file:///android_asset/404.html".equals(currentWebView.getUrl())){
						if(currentWebView.canGoBackOrForward(-2)){
							Logger.debug("LoginActivity", "goBack->canGoBackOrForward");
							currentWebView.goBackOrForward(-2);
						} else {
							NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
							showExitDialog();
							return false;
						}
					}else{
						if (currentWebView.canGoBack()) {
							currentWebView.goBack();
						} else {
							NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
							showExitDialog();
							return false;
						}
					}
				}	    
			} else if (externalWebView.isShown()) {
				externalWebView.stopLoading();
				if("file:///android_asset/404.html".equals(externalWebView.getUrl())){
					if(externalWebView.canGoBackOrForward(-2)){
						externalWebView.goBackOrForward(-2);
					} else {
						NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
						showExitDialog();
						return false;
					}
				}else{
					if (externalWebView.canGoBack()) {
						externalWebView.goBack();
					} else {
						NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
						showExitDialog();
						return false;
					}
				}
			} else{
				NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
				showExitDialog();
				return false;
			}
			return true;
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itemMenu) {
		Logger.debug("LoginActivity", "onOptionsItemSelected");
		// Any load in progress is stopped before any item is handled.
		currentWebView.stopLoading();
		switch (itemMenu.getItemId()) {
		case R.id.menu_refresh:
			// When the flipper is not at index 0, it first calls a page JavaScript function and
			// asks the flipper to show its main page, then loads the target.
			if (mainViewFlipper.getCurrentIndex() != 0) {
				currentWebView.loadUrl("javascript:$pushThirdPage.getpushThirdPage()");
				mainViewFlipper.showMainPage();
			}
			currentWebView.reload();
			break;
		case R.id.menu_about:
			if (mainViewFlipper.getCurrentIndex() != 0) {
				currentWebView.loadUrl("javascript:$pushThirdPage.getpushThirdPage()");
				mainViewFlipper.showMainPage();
			}
			currentWebView.loadUrl(ConfigParser.urls.get(ProtocolKeys.aboutUrl));
			break;
		case R.id.menu_help:
			if (mainViewFlipper.getCurrentIndex() != 0) {
				currentWebView.loadUrl("javascript:$pushThirdPage.getpushThirdPage()");
				mainViewFlipper.showMainPage();
			}
			currentWebView.loadUrl(ConfigParser.urls.get(ProtocolKeys.helpUrl));
			break;
		case R.id.menu_exit:
			NotificationHelper.getInstance(LoginActivity.this).cancelNotification();
			// 调用退出对话框
			showExitDialog();
			break;
		case R.id.menu_delete:
			// Sends message 225, clears both web views' caches, including disk files, and sends
			// 224 after 2000 ms.
			messageHandler.sendEmptyMessage(225);
			currentWebView.clearCache(true);
			externalWebView.clearCache(true);
			messageHandler.sendEmptyMessageDelayed(224, 2*1000);
			break;
		default:
			break;
		}
		
		
		
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(itemMenu);
	}

	@Override
	protected void onPause() {
		Logger.debug("LoginActivity", "onPause");
		super.onPause();
		// Cookies are synced to storage whenever the activity leaves the foreground.
		CookieSyncManager.getInstance().sync();
		if (AppConfig.debugEnabled)
			try {
				StatService.endPage("LoginActivity");
			} catch (Exception e) {
				Logger.debug("LoginActivity", e.toString());
			}
		// Shows the state notification with value 1; onResume and onDestroy cancel it.
		NotificationHelper.getInstance(LoginActivity.this).showStateNotification((short) 1);
	}

	@Override
	protected void onResume() {
		Logger.debug("LoginActivity", "onResume");
		super.onResume();
		if (AppConfig.debugEnabled)
			try {
				StatService.startPage();
			} catch (Exception e) {
				Logger.debug("LoginActivity", e.toString());
			}
		NotificationHelper.getInstance(this).cancelNotification();
		// Message 231 is sent on every resume, including the first one after onCreate.
		messageHandler.sendEmptyMessage(231);
	}

	@Override
	protected void onStart() {
		Logger.debug("LoginActivity", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug("LoginActivity", "onStop");
		super.onStop();
	}

	public static boolean isProgressShowing() {
		return progressShowing;
	}

	/**
	 * Sets the flag without touching any view, unlike showProgress.
	 */
	public static void setProgressShowing() {
		progressShowing = true;
	}


}
