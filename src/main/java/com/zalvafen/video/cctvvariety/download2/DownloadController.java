/*
 * Schedules downloads keyed by contentId: at most three DownloadThreads run at once in
 * downloadMap, displaced downloads wait in downloadList, and the two together hold at most ten.
 * startDownload checks the stored record in Downloads, then starts a thread, stopping and queueing
 * a running one when all three slots are busy. stop and finish free a slot and call startNext,
 * which feeds the head of the queue back through startDownload. Each state change goes to the
 * shared DownloadHandler as a Message with a what code in the 900s and the DownloadInfo packed
 * into its Bundle.
 */
package com.zalvafen.video.cctvvariety.download2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.talrabex.report.StatService;
import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.provider.Downloads;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class DownloadController {
    private Context context;
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    public static DownloadController instance;

    /**
     * Running threads by contentId; startDownload only adds one below three entries or after
     * removing one, so it never holds more than three.
     */
    private Map<String, DownloadThread> downloadMap;
    /**
     * Downloads waiting for a slot, head first. Entries arrive only from pauseAll and preemption,
     * and an id leaves the queue when its thread starts.
     */
    private LinkedList<DownloadInfo> downloadList;
    private DownloadHandler handler;

    private DownloadController(Context context) {
        this.context = context;
        handler = new DownloadHandler(context);
        downloadMap = new HashMap<String, DownloadThread>();
        downloadList = new LinkedList<DownloadInfo>();
    }

    /**
     * The context of the first call is kept for the life of the singleton; contexts passed later
     * are ignored.
     */
    public static DownloadController getInstance(Context context) {
        if (null == instance)
            return instance = new DownloadController(context);
        else
            return instance;
    }

    /**
     * Drops the message when dlinfo is null or has no contentId, so callers can pass a database
     * lookup that may have found nothing.
     */
    private void sendProgress(DownloadInfo dlinfo, int what) {
        if (null == dlinfo) {
            Logger.info("DownloadControl", "updateDownloadProgress dlinfo = null");
            return;
        }
        Logger.info("DownloadControl", "updateDownloadProgress " + dlinfo.describe());
        if (TextUtils.isEmpty(dlinfo.contentId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putAll(dlinfo.toBundle());
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void startDownloadThread(DownloadInfo dlinfo) {
        if(TextUtils.isEmpty(dlinfo.contentId)) {
            return;
        }
        // The thread gets its own copy, so its progress updates don't change the object the caller
        // or the queue holds.
        DownloadThread dlThread = new DownloadThread(context, handler, new DownloadInfo().copyFrom(dlinfo));

        downloadMap.put(dlinfo.contentId, dlThread);

        // The id now runs, so any queued entry for it is dropped.
        removeFromDownloadList(dlinfo.contentId);

        dlThread.start();

        if(AppConfig.debugEnabled) {
        	try {
    			StatService.onEvent("0020020001", "\u89c6\u9891\u4e0b\u8f7d");
    		} catch (Exception e) {
    			Logger.info("DownloadControl", e.toString());
    		}
        }
        
        Logger.d("DownloadControl", "startDownloadThread map size = " + downloadMap.size());

    }

    /**
     * Resubmits the queue head. startDownload finds it through isInDownloadList and, with a slot
     * just freed by the caller, starts it and removes it from the queue.
     */
    private void startNext() {
        Logger.info("DownloadControl", "startNext dlList.isEmpty() ?= " + downloadList.isEmpty() + " ,dlList.size() " + downloadList.size());
        if (!downloadList.isEmpty()) {
            startDownload(downloadList.getFirst());
        }
    }


    private void removeFromDownloadList(String contentId) {
        Logger.info("DownloadControl", "removeDLListElement contentId = " + contentId + ", dlList.size() = " + downloadList.size());
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).contentId.equals(contentId)) {
                downloadList.remove(i);
            }
        }
        Logger.d("DownloadControl", "removeDLListElement contentId = " + contentId + ", dlList.size() = " + downloadList.size());
    }

    private DownloadInfo findInDownloadList(String contentId) {
        DownloadInfo info = null;
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).contentId.equals(contentId)) {
                info = downloadList.get(i);
                break;
            }
        }

        return info;
    }

    private boolean isInDownloadList(String contentId) {
        boolean isIn = false;
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).contentId.equals(contentId)) {
                isIn = true;
                break;
            }
        }

        return isIn;
    }

    /**
     * Each thread is only flagged to stop. Its own DownloadInfo, set to status 9, is pushed onto
     * the front of the queue, so the last one iterated ends at the head. The map is then emptied
     * even though threads may still be finishing their current read.
     */
    public final void pauseAll() {
        if (downloadMap.isEmpty()) {
            return;
        }
        for (Iterator<DownloadThread> iter = downloadMap.values().iterator(); iter.hasNext();) {
            DownloadThread dlThread = iter.next();
            dlThread.stopDownload();
            DownloadInfo tempInfo = dlThread.getInfo();
            tempInfo.status = 9;
            downloadList.addFirst(tempInfo);
        }
        downloadMap.clear();
    }

    public final void startDownload(DownloadInfo dlinfo) {
        Logger.info("DownloadControl", "start start");
        if ((null == dlinfo) || TextUtils.isEmpty(dlinfo.contentId)) {
            if (null != dlinfo) {
                dlinfo.status = 5;
            }
            sendProgress(dlinfo, 900);
            return;
        }
        // An id already running is ignored, so a repeated start does nothing.
        if (null == downloadMap.get(dlinfo.contentId)) {
            // A stored record replaces the request, so the stored fields drive the restart.
            DownloadInfo dbInfo = Downloads.getDownloadByContentId(context, dlinfo.contentId);
            if (null != dbInfo) {
                dlinfo = dbInfo;
                // Status 2 with the file present reports status 7 and stops. With the file gone,
                // 904 is sent and the download starts again.
                if (2 == dlinfo.status) {
                    String fileName = dlinfo.fileName;
                    File file = new File(fileName);
                    if (file.exists()) {
                        dlinfo.status = 7;
                        sendProgress(dlinfo, 900);
                        return;
                    } else {
                        sendProgress(dlinfo, 904);
                    }
                }
            } else {
                sendProgress(dlinfo, 901);
            }

            Logger.d("DownloadControl", "dlMap.size() = " + downloadMap.size());
            Logger.d("DownloadControl", "dlList.size() = " + downloadList.size());

            // A queued id reuses the queued object and skips the cap, since it already counts
            // toward it.
            if (isInDownloadList(dlinfo.contentId)) {
                dlinfo = findInDownloadList(dlinfo.contentId);
            }
            else if ((downloadMap.size() + downloadList.size()) >= 10) {
                dlinfo.status = 8;
                sendProgress(dlinfo, 900);
                return;
            }

            if (downloadMap.size() < 3) {
                startDownloadThread(dlinfo);
            } else {
                // Thread limit reached: pause one running download and queue it first
                Logger.d("DownloadControl", "\u8fbe\u5230\u4e0b\u8f7d\u7ebf\u7a0b\u4e0a\u9650\uff0c\u8fdb\u884c\u62a2\u5360\u5f0f\u4e0b\u8f7d");
                DownloadThread needStopThread = null;
                DownloadInfo needStopInfo = null;
                Logger.d("DownloadControl", "removeDLMapElement map size = " + downloadMap.size());
                // Only the first thread in HashMap order, which is not fixed, is displaced.
                // Removing it from the map inside the loop works only because break follows before
                // the iterator is used again.
                for (Iterator<DownloadThread> iter = downloadMap.values().iterator(); iter.hasNext();) {
                    needStopThread = iter.next();
                    needStopThread.stopDownload();
                    // A copy is queued, so the stopping thread keeps its own info object.
                    needStopInfo = new DownloadInfo().copyFrom(needStopThread.getInfo());
                    downloadMap.remove(needStopInfo.contentId);
                    Logger.d("DownloadControl", "removeDLMapElement map size = " + downloadMap.size());
                    break;
                }
                if (null != needStopInfo) {
                    needStopInfo.status = 9;
                    downloadList.addFirst(needStopInfo);
                }
                Logger.d("DownloadControl", "dlList.size() = " + downloadList.size());
                startDownloadThread(dlinfo);
            }

            Logger.info("DownloadControl", "start over");
        }
    }

    /**
     * Stops and forgets a running thread without calling startNext, so the freed slot stays empty
     * until the next start.
     */
    public final void removeFromDownloadMap(String key) {
        Logger.d("DownloadControl", "removeDLMapElement(" + key + ") map size = " + downloadMap.size());
        if (null != downloadMap.get(key)) {
            downloadMap.get(key).stopDownload();
            downloadMap.remove(key);
            Logger.d("DownloadControl", "removeDLMapElement(" + key + ") map size = " + downloadMap.size());
        }
    }

    /**
     * Deletes every download with its file: the finished ones (905), then the running and queued
     * ones (906).
     */
    public final void deleteAll() {
        handler.sendEmptyMessage(905);
        {
            // One slot for each running and queued download's file name.
            String[] dlingFiles = new String[downloadMap.size() + downloadList.size()];
            int index = 0;
            if (!downloadMap.isEmpty()) {
                for (Iterator<DownloadThread> iter = downloadMap.values().iterator(); iter.hasNext();) {
                    DownloadThread dlThread = iter.next();
                    dlingFiles[index++] = dlThread.getInfo().fileName;
                    // Only sets the thread's flag; it acts after its current read.
                    dlThread.deleteDownload();
                }
                downloadMap.clear();
            }
            for (Iterator<DownloadInfo> iter = downloadList.iterator(); iter.hasNext();) {
                DownloadInfo downloadInfo = iter.next();
                dlingFiles[index++] = downloadInfo.fileName;
            }
            downloadList.clear();
            Bundle bundle = new Bundle();
            bundle.putStringArray("del_downloading_file", dlingFiles);
            Message msg = new Message();
            msg.what = 906;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * A running id frees its slot and startNext fills it. A queued id is dropped and reported on a
     * copy with status 6. An unknown id is only logged.
     */
    public final void stop(String contentId) {
        Logger.info("DownloadControl", "stop contentId = " + contentId + " ,dlMap.size() = " + downloadMap.size() + ",dlList.size() = " + downloadList.size());
        if (null != downloadMap.get(contentId)) {
            downloadMap.get(contentId).stopDownload();
            downloadMap.remove(contentId);
            startNext();
        } else if (isInDownloadList(contentId)) {
            DownloadInfo infoTemp = new DownloadInfo();
            infoTemp.copyFrom(findInDownloadList(contentId));
            removeFromDownloadList(contentId);
            infoTemp.status = 6;
            sendProgress(infoTemp, 900);
        }

        Logger.info("DownloadControl", "stop contentId = " + contentId + " ,dlMap.size() = " + downloadMap.size() + ",dlList.size() = " + downloadList.size());
    }

    public final void finish(String contentId) {
        Logger.info("DownloadControl", "finish(" + contentId + ")");
        Logger.info("DownloadControl", "dlMap.size() = " + downloadMap.size());
        Logger.info("DownloadControl", "dlList.size() = " + downloadList.size());

        // Removing an absent id does nothing, and startNext runs either way.
        downloadMap.remove(contentId);
        startNext();
    }

    /**
     * For a running id, the thread itself sends 904 once it sees the deleted flag. Queued ids and
     * ids found only in storage get 904 here, and an id with no stored record is dropped by
     * sendProgress. No queued download is started.
     */
    public final void delete(String contentId) {
        Logger.info("DownloadControl", "delete contentId = " + contentId);
        if (null != downloadMap.get(contentId)) {
            downloadMap.get(contentId).deleteDownload();
            downloadMap.get(contentId).getInfo();
            downloadMap.remove(contentId);
        } else if (isInDownloadList(contentId)) {
            DownloadInfo info = findInDownloadList(contentId);
            removeFromDownloadList(contentId);
            sendProgress(info, 904);
        } else {
            DownloadInfo info = Downloads.getDownloadByContentId(context, contentId);
            sendProgress(info, 904);
        }

    }
}
