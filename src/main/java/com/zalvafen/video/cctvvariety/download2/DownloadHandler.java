/*
 * Applies download lifecycle events to the downloads provider, the download controller and the
 * page. Each message carries a Bundle keyed like DownloadInfo.toBundle. handleMessage turns that
 * Bundle into a DownloadInfo, stamps the current time, writes the record and reports progress
 * through notifyProgress. Removal is chained: a status-5 failure under 900 re-sends the same
 * bundle as 904, which deletes the record and file on a later dispatch.
 */
package com.zalvafen.video.cctvvariety.download2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.LoginActivity;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.provider.Downloads;

import java.io.File;

public final class DownloadHandler extends Handler {
	private final String tag = "DownloadHandler";	
	
	private Context  context;
	
	public DownloadHandler (Context context) 
	{
		this.context = context;
		
	}
	
	/**
	 * Calls $Downloader.UpdateDownloadProgress in the current WebView with four quoted arguments;
	 * for example, id a1 with 512 of 1024 bytes and status 1 gives ('a1','512','1024','1').
	 */
	private static void notifyProgress(Bundle info)
	{
		String url = "javascript:$Downloader.UpdateDownloadProgress('" 
		+ info.getString("contentid") + "','" 
		+ info.getLong("currentbytes") + "','" 
		+ info.getLong("totalbytes") + "','" 
		+ info.getInt("status") + "')";
		Logger.debug("DownloadHandler",url);
		LoginActivity.currentWebView.loadUrl(url);
	}
	
	/**
	 * Returns true when name is null or no file exists there, and false only when an existing file
	 * fails to delete.
	 */
	private static boolean deleteFile(String name)
	{
		Logger.debug("DownloadHandler","deleteFile  name = "+name);
		boolean rtn = true;
		
		if (null != name)
		{
			File apk = new File(name);
			
			if (apk.exists())
				rtn = apk.delete();
			
		}
		
		return rtn;
	}
	
	@Override	
	public void handleMessage(Message msg) 
	{
		DownloadInfo info = null;
		Bundle bundle = msg.getData();
		
		switch(msg.what) 
		{
		
		case 901: // add download
			info = new DownloadInfo().fromBundle(bundle);
			// In 901, 902 and 903 the bundle's timestamp is replaced with the time the message is
			// handled.
			info.timestamp = System.currentTimeMillis();				
			Downloads.insertDownload(context, info);
			break;				
			
		case 902: // update download progress
			notifyProgress(bundle);
			info = new DownloadInfo().fromBundle(bundle);
			info.timestamp = System.currentTimeMillis();
			Downloads.updateDownload(context, info);
			break;
			
		case 903: // download finished
			info = new DownloadInfo().fromBundle(bundle);
			info.timestamp = System.currentTimeMillis();
			Downloads.updateDownload(context, info);
			
			Logger.debug(tag,"null != LoginActivity.downloadControl "+ (LoginActivity.downloadController == null ? false : true));
			
			// Falls back to the application-context singleton when LoginActivity has no
			// controller, so the finish is recorded either way.
			if (LoginActivity.downloadController != null) 
			{
				Logger.debug(tag,"null != LoginActivity.downloadControl 1");
				LoginActivity.downloadController.finish(info.contentId);
			}
			else 
			{
				Logger.debug(tag,"null != LoginActivity.downloadControl 2");
					
				DownloadController.getInstance(context.getApplicationContext()).finish(info.contentId);
			}
			
			// Progress is reported only after the row and the controller have recorded the finish.
			notifyProgress(bundle);
			break;	
		
		case 904: // remove record and file
			Downloads.deleteByContentId(context, bundle.getString("contentid"));
			deleteFile(bundle.getString("filename"));
			break;			

		case 900: // delete download
			info = new DownloadInfo().fromBundle(bundle);
			
			// a failure (3 no storage, 4 no space, 5 no stream) frees its slot; only 5 loses its record and file
			if (!TextUtils.isEmpty(info.contentId) && (3 == info.status || 4 == info.status || 5 == info.status)) {
				
				if (null != LoginActivity.downloadController) {
					LoginActivity.downloadController.removeFromDownloadMap(info.contentId);
				} else {					
					DownloadController.getInstance(context.getApplicationContext()).removeFromDownloadMap(info.contentId);
				}
				
				if (5 == info.status) {
					Message mes = new Message();
					mes.what = 904;
					mes.setData(bundle);
					// Sending to this handler defers removal of the record and file to a later 904
					// dispatch, after the notify below has run.
					sendMessage(mes);
				}
			}
			
			// Every 900 message notifies the page, whatever its status.
			notifyProgress(bundle);
			break;
		
		case 905: // delete all finished downloads with their files
			String[] whereArgs = {"2"};
			// File names are read before the rows are deleted, because deleteAll removes the only
			// record of them.
			Cursor finished = context.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"fileName"}, "status=?", whereArgs, null);
			while (finished.moveToNext()) deleteFile(finished.getString(0));
			finished.close();
			int i = Downloads.deleteAll(context, whereArgs);
			Logger.debug(tag,"DOWNLOAD_DELETE_ALL_DOWNLOADS = "+i);
			break;
			
		case 906: // delete all unfinished download tasks
			String[] whereArgs2 = {"1", "3", "4", "5", "6", "9"};
			Downloads.deleteAll(context, whereArgs2);
			
			// Unfinished files are not looked up; the sender must list their paths in
			// del_downloading_file, and if the array is missing only the rows are deleted.
			String[] files = bundle.getStringArray("del_downloading_file");
			if (null != files && files.length > 0) {
				for (String file : files) {
					deleteFile(file);
				}
			}
			break;
		
		default:
			break;
		
		}
	}	
}
