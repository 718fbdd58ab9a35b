package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalvafen.video.cctvvariety.external.ExternalDownloadListener;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;

public class MyWebView extends WebView
{
  private MyWebViewClient webViewClient;
  private ProgressBar progressBar;
  private Context context;

  public Marker viewFlipperInter;
  /**
   * When true, every touch event reaches the WebView; when false, ACTION_MOVE events are dropped.
   * Each constructor starts it as true.
   */
  private boolean noMotionEvent;

  public MyWebView(Context context)
  {
    super(context);
    this.noMotionEvent = true;
    this.context = context;
    init();
  }

  public MyWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.noMotionEvent = true;
    this.context = context;
    init();
  }

  public MyWebView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.noMotionEvent = true;
    this.context = context;
    init();
  }

  /**
   * Runs from every constructor, so webViewClient is set before setHandler, setProgressBar or
   * stopLoading can use it.
   */
  private void init()
  {
    Logger.log("MyWebView", "Init()");
    setVerticalScrollbarOverlay(true);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    setFocusable(true);
    getSettings().setBuiltInZoomControls(false);
    getSettings().setSupportZoom(true);

    webViewClient = new MyWebViewClient(context);
    setWebViewClient(webViewClient);
    setWebChromeClient(new WebChromeClient());

    WebSettings settings = getSettings();
    int dpi = context.getResources().getDisplayMetrics().densityDpi;
    // High density screens get the FAR default zoom, low density gets CLOSE, and medium or any
    // other density gets MEDIUM.
    switch(dpi)
    {
      case DisplayMetrics.DENSITY_HIGH:
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        break;
      case DisplayMetrics.DENSITY_LOW:
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        break;
      default:
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
   }

    this.setDownloadListener(new ExternalDownloadListener(context));
  }

  @Override
  public void loadUrl(String url) {
    Logger.log("MyWebView", "url:" + url);

    if(!TextUtils.isEmpty(url))
    {
      if( !url.startsWith("javascript") && !url.startsWith("file") && !url.startsWith("rtsp://"))
      {
        // "a?b=1" becomes "a?b=1&UUID=" plus accountName, and "a" becomes "a?UUID=" plus
        // accountName, both before any "#" anchor. A null or empty URL goes straight to super.
        String anchor = url.indexOf("#") != -1 ? url.substring(url.indexOf("#")) : "";
        url = url.substring(0, url.length() - anchor.length());
        if(url.indexOf("?") != -1)
        {
          url += "&UUID=" + AppConfig.accountName;
        }else{
          url += "?UUID=" + AppConfig.accountName;
        }
        url += anchor;
      }
    }

    super.loadUrl(url);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    Logger.log("MyWebView", "onScrollChanged," + "l:" + l + ",t:" + t + ",oldl:" + oldl + ",oldt:" + oldt);
    super.onScrollChanged(l, t, oldl, oldt);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean bRes = false;
    Logger.log("MyWebView", "bNoMotionEvent:" + this.noMotionEvent);
    // With noMotionEvent false, a move event skips super and the method returns false, so drags do
    // not scroll the page while taps and releases still go through.
    if(this.noMotionEvent || event.getAction() != MotionEvent.ACTION_MOVE){
      Logger.log("MyWebView", "onTouchEvent");
      // The event counts as handled if the WebView consumed it or the view is clickable.
      if(super.onTouchEvent(event) || isClickable()){
        bRes = true;
      }
    }

    return bRes;
  }

  public void setHandler(Handler handler)
  {
    this.webViewClient.setHandler(handler);
  }

  public void setNOMotionEvent(boolean noMotionEvent)
  {
    this.noMotionEvent = noMotionEvent;
  }

  public void setProgressBar(ProgressBar progressBar)
  {
    this.progressBar = progressBar;
    this.webViewClient.setProgressBar(progressBar);
  }

  public void setWebViewFlipperinter(Marker marker)
  {
    this.viewFlipperInter = marker;
  }

  @Override
  public void stopLoading()
  {
    // Clears the client's flag first so it reflects the cancelled load.
    this.webViewClient.setLoading(false);
    super.stopLoading();
  }
}
