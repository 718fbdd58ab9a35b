/*
 * A WebView set up for external pages: each constructor runs initWebView, which turns on
 * JavaScript and zoom, starts pages at 100 percent scale, and installs ExternalWebViewClient for
 * navigation and ExternalDownloadListener for downloads. Calling setNOMotionEvent(false) makes
 * onTouchEvent drop drag moves. The flipper listener is only stored.
 */
package com.zalvafen.video.cctvvariety.external;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvafen.video.cctvvariety.log.Logger;

public class ExternalWebView extends WebView
{
  private Context context;
  public WebViewFlipperListener flipperListener;
  private ExternalWebViewClient webViewClient;
  /**
   * True passes every touch to WebView; false drops ACTION_MOVE events so that a drag does not
   * scroll the page.
   */
  private boolean noMotionEvent = true;
 
  public ExternalWebView(Context context)
  {
    super(context);
    this.context = context;
    initWebView();
  }
  
  public ExternalWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initWebView();
  }
  
  public ExternalWebView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    initWebView();
  }
  
  /**
   * All three constructors call this after super, so every instance gets the same settings whether
   * it is inflated from XML or built in code.
   */
  private void initWebView() {
        Logger.debug("ExternalWebView", "Init()");
        setVerticalScrollbarOverlay(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        setFocusable(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        setInitialScale(100);
        this.webViewClient = new ExternalWebViewClient(this.context);
        setWebViewClient(this.webViewClient);
        setDownloadListener(new ExternalDownloadListener(this.context));
    }

    public void loadUrl(String url) {
        Logger.debug("ExternalWebView", "url:" + url);
        super.loadUrl(url);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        Logger.debug("ExternalWebView", "onScrollChanged,l:" + l + "," + "t:" + t + "," + "oldl:" + oldl + "," + "oldt:" + oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Returns true when WebView handled the event or the view is clickable. A move while
     * noMotionEvent is false reaches neither, so the method returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean bIfCanClick = false;
        Logger.debug("ExternalWebView", "bNoMotionEvent:" + noMotionEvent);
        // move events are swallowed unless motion events are allowed
        if (noMotionEvent
                || (event.getAction() != MotionEvent.ACTION_MOVE)) {

            Logger.debug("ExternalWebView", "onTouchEvent");
            if (super.onTouchEvent(event) || isClickable()) {
                bIfCanClick = true;
            }
        }
        return bIfCanClick;
    }

    public void setNOMotionEvent(boolean flag) {
        this.noMotionEvent = flag;
    }

    /**
     * Only stores the listener in the public field; nothing in this class calls it.
     */
    public void setWebViewFlipperinter(WebViewFlipperListener webViewFlipperinter) {
        this.flipperListener = webViewFlipperinter;
    }
}
