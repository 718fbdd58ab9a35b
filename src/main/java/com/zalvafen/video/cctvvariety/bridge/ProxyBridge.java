/*
 * Exposes native operations to JavaScript pages, with each public method being one call the page
 * can make. Storage calls for shortcuts, subscriptions, search history, downloads and user info go
 * straight to the provider helpers and return their result synchronously. Anything that changes
 * the UI is wrapped in a small Runnable task and posted to the MessageDispatcher held in context.
 * Those tasks keep a reference back to this bridge and read its context field to reach the
 * dispatcher. The context must therefore be a MessageDispatcher, and a few calls also cast it to
 * MediaPlayerActivity or Refreshable.
 */
package com.zalvafen.video.cctvvariety.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.MediaPlayerActivity;
import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.common.MessageDispatcher;
import com.zalvafen.video.cctvvariety.common.NotificationHelper;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.provider.Downloads;
import com.zalvafen.video.cctvvariety.provider.History;
import com.zalvafen.video.cctvvariety.provider.ShortCuts;
import com.zalvafen.video.cctvvariety.provider.Subscription;
import com.zalvafen.video.cctvvariety.view.DialogFactory;
import com.zalvafen.video.cctvvariety.view.Refreshable;

import java.util.HashMap;
import java.util.Map;


/***
 * ProxyBridge 本地提供给JS调的函数
 *
 */
public class ProxyBridge
{
	private static final String tag = "ProxyBridge";
	/**
	 * In-memory key-value store that pages fill with putCacheMap and read with getCacheValue; it
	 * lasts only as long as this bridge, and a missing key reads as null.
	 */
	private Map<String, String> cacheMap;

	/**
	 * 此处传过来的context为MessageDispatcher
	 * 
	 *
	 */
	Context context = null;
	/**
	 * Stores ctx in the package-private context field, which the posted task classes read through
	 * owner.context.
	 */
	public ProxyBridge(Context ctx, Handler h) 
	{
        cacheMap = new HashMap<String, String>();
		this.context = ctx;
	}

	public int addShortCut(String contentId, int contentType, String url, String contentIcon) 
	{
		//快捷方式存储
		Logger.debug(tag, "contentId = " + contentId 
						+ "\ncontentType = " + contentType 
						+ "\nUrl = " + url 
						+ "\ncontentIcon = " + contentIcon);
		return ShortCuts.insertShortCut(context, contentId, contentType, url, contentIcon);
	}
	
	public void backToDetail(String url) 
	{
		Logger.debug(tag, "backToDetail(" + url + ")");
		MessageDispatcher dispatcher = (MessageDispatcher) context;
		// Queued first and unconditionally, so the dispatcher gets this message even when url is
		// empty or no WebView is current.
		dispatcher.sendEmptyMessage(226);
		// The page load happens only for a non-empty url with a current WebView.
		if (!TextUtils.isEmpty(url) && null != LoginActivity.currentWebView) {
			Logger.debug(tag, "backToDetail(" + url + ")");
			LoginActivity.currentWebView.loadUrl(url);
		}
	}

	public void changeIcon(String targetId) {
		Logger.debug(tag, "changeIcon targetId  = " + targetId);
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ChangeIconTask(this,targetId));
	}


	public void changeLayerBackGroud(String targetId, String bgID) 
	{
		Logger.debug(tag, "changeLayerBackGroup(" + targetId + "," + bgID + ")");
	}


	public void changeText(String targetId, String cityName) 
	{
		Logger.debug(tag, "changeText(" + targetId + "," + cityName + ")");
        MessageDispatcher dispatcher = (MessageDispatcher) context;
        // The task takes cityName before targetId, the reverse of this method's parameter order.
        dispatcher.post(new ProxyCityTask(this,cityName,targetId));

    }


	public int delShortCut(String identifier) 
	{
		//快捷方式存储
		Logger.debug(tag, "delShortCut(" + identifier + ")");
        return ShortCuts.deleteByContentId(context, identifier);
    }


	public int delSubInfo(String identifier) 
	{
		Logger.debug(tag, "delSubInfo(" + identifier + ")");
		return Subscription.deleteBySubscriptionId(context,identifier);
	}


	public void deleteSearchKeywords() 
	{
		//清除搜索历史
		Logger.debug(tag, "deleteSearchKeywords");
		History.clearHistory(context);
	}


	public void deletedownFile(String contentId) 
	{
		//传入ALL或空时删除全部下载
		Logger.debug(tag, "deletedownFile contentId = " + contentId);
		// Null, empty or "ALL" in any case clears every download; any other value deletes only the
		// download with that content id.
		if (TextUtils.isEmpty(contentId) || contentId.equalsIgnoreCase("ALL")) {
			LoginActivity.downloadController.deleteAll();
		} else {
			LoginActivity.downloadController.delete(contentId);
		}
	}


	public void disableScroll() 
	{
        // Delegates with an empty target, so the pending URL becomes the empty string.
        disableScroll("");
	}

	public void disableScroll(String targetUrl){
		Logger.debug(tag, "disableScroll url = " + targetUrl);
		// Only records the url as pending in LoginActivity; enableScroll later loads it, so the
		// url is used only when enableScroll follows this call.
		LoginActivity.setPendingExternalUrl(targetUrl);

	}


	public void disableTouch() 
	{
        disableTouch("");
	}

	public void disableTouch(String targetUrl) {
		Logger.debug(tag, "disableTouch url = " + targetUrl);
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyMessageTask(this,targetUrl));
    }


	public void dismissDialog() {
		Logger.debug(tag, "dismissDialog");
	}


	public void downloadFile(String url, String contentID, String contentName, String imageUrl) {
		//开始下载
		Logger.debug(tag, "downloadFile");
		Logger.debug(tag, "url = " + url 
						+ "\ncontentID = " + contentID
						+ "\ncontentName = " + contentName 
						+ "\nimageUrl = " + imageUrl);
        MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyDownloadTask(this,url,contentID,contentName,imageUrl));
    }

	public void enableScroll() {
		//跟前面的禁止滚动对应的
		Logger.debug(tag, "enableScroll");
		// Loads whatever URL disableScroll last stored as pending.
		LoginActivity.loadPendingExternalUrl();
	}


	public void enableTouch() {
		//跟前面的禁止点击对应的
		Logger.debug(tag, "enableTouch");
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyRefreshTask(this));
    }


	public void exit() 
	{
		//退出
		Logger.debug(tag, "exit");
		// The notification is cancelled before the exit dialog appears, so it is gone whatever the
		// user chooses.
		NotificationHelper.getInstance(context).cancelNotification();

		new DialogFactory(context).showExitDialog();
	}


	public String getAllDownLoaddata(String downloadType) 
	{
		//传进downloads就获取已下载的数据列表,如果是downloading就获取正在下载的数据列表,其他返回null
		Logger.debug(tag, "getAllDownLoaddata type = " + downloadType);
	           
		// Lowercasing first makes the match case-insensitive, so "Downloads" also selects this
		// branch.
		if("downloads".equals(downloadType.toLowerCase())) {
            // Finished rows include fileName; the downloading query below leaves it out.
            String[] strArray = {"contentID",
                    "contentName",
                    "currentBytes",
                    "totalBytes",
                    "fileName",
                    "imageUrl",};
            // Status 2 is the same value DownloadHandler uses when it clears finished downloads.
            String[] whereArgs = {"2"};
            return Downloads.getDownloadsJson(context, strArray, whereArgs);
		}
		if("downloading".equals(downloadType.toLowerCase())) {			
            String[] strArray = {"contentID",
                    "contentName",
                    "currentBytes",
                    "totalBytes",
                    "imageUrl",};
            // These six status values are the set DownloadHandler deletes when it clears
            // unfinished tasks.
            String[] whereArgs = {"1", "3", "4", "5", "6", "9"};
			return Downloads.getDownloadsJson(context, strArray, whereArgs);
		}
		// Any other type, including an empty string, yields null rather than an empty list.
		return null;
	}


	public String getCacheValue(String key) 
	{
		//从缓存中取数据
		return cacheMap.get(key);
	}


	public String getDetailURL() 
	{
		// The context must also be a MediaPlayerActivity, or this cast throws ClassCastException.
		String url = ((MediaPlayerActivity)context).getDetailUrl();
		Logger.debug(tag,"getDetailURL -->" + url);
		return url;
	}


	public String getDownLoaddata(String identifier) 
	{
		Logger.debug(tag, "getDownloaddata (" + identifier + ")");
        // Unlike the list queries, this single lookup also returns uri and status for the one
        // download matching identifier.
        String[] strArray = {"contentName",
                "currentBytes",
                "totalBytes",
                "uri",
                "fileName",
                "imageUrl",
                "status"};

		return Downloads.getDownloadJson(context, strArray, identifier);
	}


	public String getSearchKeywords() 
	{
		//获取手机上的搜索历史
		Logger.debug(tag, "getSearchKeywords");
		String history ="";
		// Any exception from the history provider is printed and replaced by an empty string, so
		// the caller gets "" instead of an error.
		try {
			history = History.getHistoryJson(context);
			Logger.debug(tag, history);
		} 
		catch (Exception e) {
			e.printStackTrace();
			history = "";
		}
		return history;
	}


	public String getShortCuts() {
		//快捷方式存储
		Logger.debug(tag, "getShortCuts");
		return ShortCuts.getAllShortCuts(context);
	}


	public String getSubInfo() 
	{
		//获取订阅信息
		Logger.debug(tag, "getSubInfo()");
		return Subscription.getAllSubscriptions(context);
	}

	public String getTerminalInfo() 
	{
		//获取终端信息
		String terminalInfo = "";
		
		// Both ids come from TelephonyManager, and uuid comes from AppConfig.accountName; a null
		// value is concatenated as the text null, e.g. "imsi":"null".
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		String uuid = AppConfig.accountName;
		
		terminalInfo = "{\"imei\":\"" + imei 
						+ "\",\"imsi\":\"" + imsi 
						+ "\",\"uuid\":\"" + uuid + "\"}";
		return terminalInfo;
	}


	public String getUserInfo() 
	{
		// 从文件中获取当前用户信息
		Logger.debug(tag, "getUserInfo()");
		// Reads the same "userinfo" preferences and keys that saveUserInfo writes; an entry that
		// was never saved becomes an empty string in the JSON.
		SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String userinfo = "{\"userName\":\"" + preferences.getString("name", "") + "\",\"pasaword\":\"" + preferences.getString("passworld", "") +"\"}"; 
		Logger.debug(tag, "getUserInfo() userName = " + preferences.getString("name", ""));
		return userinfo;
	}


	public void hideLayer(String targetId) 
	{
		//隐藏图层
		Logger.debug(tag, "hideLayer(" + targetId + ")");
        MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyTabTask(this,targetId));
    }


	public void openWebView(String url) {
		Logger.debug(tag, "openWebView " + url);
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyLoginTask(this,url));
    }


	/**
	 * Overload for callers without a content id; it forwards null as contentId.
	 */
	public void playVideo(String videoURL, String[] adPages, String detailURL, String fromPlace,String playMode)
	{
		//播放视频
        playVideo(videoURL, adPages, detailURL, fromPlace, playMode, null);
    }

    public void playVideo(String videoURL, String[] adPages, String detailURL, String fromPlace,String playMode, String contentId) {
		Logger.debug(tag, "playVideo");
		Logger.debug(tag, "videoURL = " + videoURL 
				+ "\ndetailURL = " + detailURL
				+ "\nfromPlace = " + fromPlace
				+ "\nplayMode = " + playMode
				+ "\ncontentId = " + contentId);
		
		// adPages may be null; this loop only logs each entry.
		for(int i = 0 ; adPages != null && i < adPages.length ; i ++){
			Logger.debug(tag,"adPage["+i+"] = "+adPages[i]);
		}
		
		//参数需要包括多个部分 
		Message message = new Message();
		// fromPlace and playMode are lowercased here, so both must be non-null, and the receiver
		// sees "Local" as "local".
		Bundle bundle = new Bundle();
		bundle.putString("videoURL", videoURL);
		bundle.putString("detailURL", detailURL);
		bundle.putString("fromPlace", fromPlace.toLowerCase());
		bundle.putString("playMode", playMode.toLowerCase());
		bundle.putString("contentid", contentId);
		bundle.putStringArray("adPage",adPages);
		message.setData(bundle);
		

		// Any play that is not local pauses all downloads while a controller exists; this runs
		// before the routing below, so recommended plays pause downloads too.
		if (!"local".equals(playMode.toLowerCase()) && null !=  LoginActivity.downloadController ) {
			LoginActivity.downloadController.pauseAll();
		}
		

		// 从推荐位点击播放时，消息直接交给MediaPlayerActivity处理
        if(fromPlace.toLowerCase().equals("isfromrecommend")){
            // Reached when fromPlace lowercases to isfromrecommend, e.g. "IsFromRecommend". The
            // context must also be a MediaPlayerActivity, and the message goes straight to it as
            // what 213 without using the dispatcher.
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) this.context;
			message.what = 213;
            mediaPlayerActivity.sendMessage(message);
            return;
        }
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyPlayTask(this,message));
	}


	/**
	 * Adds a value, or overwrites any existing value for the same key.
	 */
	public void putCacheMap(String key, String value) 
	{
		//添加缓存数据
		cacheMap.put(key, value);
	}


	public void refreshLayer(String targetId, String menuXML) 
	{
		//刷新布局
		Logger.debug(tag, "refreshLayer " + targetId +" xml = "+menuXML);
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyMenuTask(this,targetId,menuXML));

	}


	public void replayVideo() {
		//重新播放
		Logger.debug(tag, "replayVideo");
		// The context must implement Refreshable, and refresh runs within this call rather than
		// through the dispatcher.
		Refreshable mediaPlayerActivity = (Refreshable) context;
		mediaPlayerActivity.refresh();
	}


	public void restoreWebView() {
		//恢复web的显示效果
		Logger.debug(tag, "restoreWebView");
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyInitTask(this));
    }


	public int saveSubInfo(String identifier, String jsonstr) 
	{
		//存储订阅信息
		Logger.debug(tag, "subId = " + identifier 
						+ "\nParam = " + jsonstr);
        // Returns the provider's result for storing jsonstr under identifier.
        return Subscription.insertSubscription(context, identifier, jsonstr);
    }


	public void saveUserInfo(String name, String passworld) 
	{
		//保存当前用户信息到文件中
		Logger.debug(tag, "saveUserInfo userName = " + name);
		SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("name", name);
		edit.putString("passworld", passworld);
		// commit writes synchronously, so a getUserInfo call made right after returns the new
		// values.
		edit.commit();
	}


	public void setWebViewcanMove() 
	{
		//设置webview可以滑动的效果
		Logger.debug(tag, "setWebViewcanMove");
		// Same effect as enableScroll, which loads the pending URL.
		enableScroll();

	}


	public void setWebViewnotMove() 
	{
		//设置webview不可以滑动的效果
		Logger.debug(tag, "setWebViewnotMove");
		// Same as disableScroll(), so the pending URL is reset to the empty string.
		disableScroll();

	}


	public void showLayer(String targetId) 
	{
		//显示图层
		Logger.debug(tag, "showLayer(" + targetId + ")");
        MessageDispatcher dispatcher = (MessageDispatcher) context;
        // When ShowLayerTask runs, it maps the target id to a dispatcher message.
        dispatcher.post(new ShowLayerTask(this,targetId));
    }


	public void showLoadingdialog() 
	{
		Logger.debug(tag, "showLoadingdialog");
	}


	public void showToast(String msg) {
		//显示toast
		Logger.debug(tag, "showToast(" + msg + ")");
        MessageDispatcher dispatcher = (MessageDispatcher) context;
        // The toast is posted rather than shown here; startExTask also uses this path for its busy
        // message.
        dispatcher.post(new ShowToastTask(this,msg));
	}
	
	public void startExTask(String packageName, String classFullName,String jsonparam, String downloadUrl) 
	{
		Logger.debug(tag, "startExTask\npageName = " + packageName 
							+ "\nactivityName = " + classFullName
							+ "\njsonparam = " + jsonparam
							+ "\ndownloadUrl = " + downloadUrl);
		try {
			// getActivityInfo throws when the component cannot be resolved, so nothing is launched
			// and the catch block takes over.
			ComponentName component = new ComponentName(packageName, classFullName);
			PackageManager manager = context.getPackageManager();
			ActivityInfo activityInfo = manager.getActivityInfo(component, PackageManager.GET_INTENT_FILTERS);
			Logger.debug(tag, "launchMode = " + activityInfo.launchMode);
			Logger.debug(tag, "name = " + activityInfo.name);
			Logger.debug(tag, "packageName = " + activityInfo.packageName);
			Logger.debug(tag, "processName = " + activityInfo.processName);
			Logger.debug(tag, "targetActivity = " + activityInfo.targetActivity);
			
			if(activityInfo != null){
				// Launches the named component explicitly, with jsonparam as a string extra.
				Intent aimIntent = new Intent();
				aimIntent.putExtra("jsonparam", jsonparam);
				aimIntent.setComponent(new ComponentName(packageName, classFullName));
				context.startActivity(aimIntent);
			}
		} catch (Exception e) {
			// Any exception in the try ends up here, whether the component could not be resolved
			// or startActivity failed.
			Logger.debug(tag, e.toString());
			Logger.debug(tag, "优先判断该文件是否正在下载 ");
			// If an external task is already running, the user only sees a toast; otherwise
			// downloadUrl goes to the dispatcher as message 218 under extask_file_path.
			if (AppConfig.extTaskRunning) {
				String msg = context.getString(R.string.extask_download_ing_msg);
				showToast(msg);
			}else {
				Message downloadMsg = new Message();
				downloadMsg.what = 218;
				// getData creates a Bundle when the message has none, so putString can be called
				// on it directly.
				downloadMsg.getData().putString("extask_file_path", downloadUrl);
				((MessageDispatcher) context).sendMessage(downloadMsg);
			}
			
		}
	}

	public void startShare(String content) 
	{
		Logger.debug(tag, "startShare:" + content);
		((MessageDispatcher) context).post(new ShareTask(this, content, context));
	}

	public void stopdownFile(String targetId) {
		//停止下载
		Logger.debug(tag, "stopdownFile contentId = " + targetId);
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ProxyRemoveTask(this,targetId));
    }


	public void tabEventListener(String targetId) 
	{
		Logger.debug(tag, "tabEventListener(" + targetId + ")");
		// Null or empty ids stop here, because TabEventTask parses the id as an integer when it
		// runs.
		if (null != targetId && !"".equals(targetId)) {
			MessageDispatcher dispatcher = (MessageDispatcher) context;
            dispatcher.post(new TabEventTask(this,targetId));
        }
	}


	public void webscrollToTop() 
	{
		//webview滚动置于顶部
		Logger.debug(tag, "webscrollToTop");
		MessageDispatcher dispatcher = (MessageDispatcher) context;
        dispatcher.post(new ScrollToTopTask(this));
    }


	public void addSearchKeyword(String keyword) 
	{
		Logger.debug(tag, "addSearchKeyword: " + keyword);

        // Adds the keyword to the history that getSearchKeywords returns and deleteSearchKeywords
        // clears.
        History.addHistory(context,keyword);

	}
}
