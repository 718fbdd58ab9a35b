/*
 * Runs one download on its own thread. run checks that external storage is mounted with at least
 * 10 MiB free, stamps and stores the record through Downloads, then download streams the URL into
 * fileName. Resuming uses currentBytes both as the HTTP Range start and as the file seek position,
 * and openStream fills in totalBytes and contentType while they are still 0. The thread changes
 * the DownloadInfo it was given and reports to DownloadHandler with 900 for status updates, 902
 * when it ends early, 903 after the copy loop and 904 when deleted.
 */
package com.zalvafen.video.cctvvariety.download2;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.NetworkChecker;
import com.zalvafen.video.cctvvariety.provider.Downloads;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One thread per download. stopped and deleted are volatile flags, polled between chunks, so they
 * act only after the current read returns.
 */
public final class DownloadThread extends Thread {
    private DownloadInfo info;
    private Context context;
    private DownloadHandler handler;
    private volatile boolean stopped;
    private volatile boolean deleted; 

    public DownloadThread(Context context, DownloadHandler handler, DownloadInfo info) {
        this.context = context;
        this.handler = handler;
        this.info = info;
        stopped = false;
        deleted = false;
    }
    
    /**
     * Returns the open response stream or null; every exception, including one from the HEAD
     * request, is logged and becomes null.
     */
    private InputStream openStream(final String urlStr, final long offset) {
        try {
            URL url = null;
            URLConnection urlConnect = null;
            url = new URL(urlStr);
            urlConnect = url.openConnection();
            
            // Only a positive offset asks for the rest of the file, e.g. offset 4096 sends
            // bytes=4096-.
            if(0 < offset) {
            	urlConnect.setRequestProperty("RANGE", "bytes=" + offset + "-");
            }
            
            urlConnect.setReadTimeout(12000);
            urlConnect.setConnectTimeout(12000);
            
            Logger.info("DownloadExecute", "content-Length = " + urlConnect.getContentLength());
            
            // A totalBytes of 0 counts as unknown. A HEAD request on its own client, made only
            // while the network is up, then reads Content-Length and Content-Type from a 200
            // reply.
            if (null != info && 0 == info.totalBytes) {
                final NetworkChecker nc = new NetworkChecker(context);
                if (nc.isConnected()) {
                    Logger.info("DownloadExecute", "getInputStreamFromURL httpClient.execute(new HttpHead(urlStr))");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpHead httpHead = new HttpHead(urlStr);
                    final HttpResponse response = httpClient.execute(httpHead);
                    final int code = response.getStatusLine().getStatusCode();
                    if (HttpStatus.SC_OK == code) {
                        final Header length = response.getFirstHeader("Content-Length");
                        final Header type = response.getFirstHeader("Content-Type");
                        if (null != length) {
                            info.totalBytes = Long.valueOf(length.getValue()).longValue();
                        }
                        if (null != type) {
                            info.contentType = type.getValue();
                        }
                    }
                }
            }
            // Falls back to the main connection's headers; a missing length gives -1, which the
            // copy loop treats as no limit.
            if (null != info && 0 == info.totalBytes) {
                info.totalBytes = urlConnect.getContentLength();
                info.contentType = urlConnect.getContentType();
            }
            Logger.d("DownloadExecute", "getInputStreamFromURL " + info.describe());
            InputStream in = urlConnect.getInputStream();
            // A server that ignores the range sends the whole file, which is written from the start.
            if (0 < offset && urlConnect instanceof HttpURLConnection
                    && ((HttpURLConnection) urlConnect).getResponseCode() == HttpURLConnection.HTTP_OK) {
                info.currentBytes = 0;
            }
            return in;

        } catch (final IllegalArgumentException ex) {
            Logger.info("DownloadExecute", "getInputStreamFromURL  " + ex.toString());
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            Logger.info("DownloadExecute", "getInputStreamFromURL MalformedURLException");
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.info("DownloadExecute", "getInputStreamFromURL Exception");
        }
        return null;
    }

    /**
     * Opens the stream at currentBytes, seeks the file to the same place and copies 2048-byte
     * chunks, checking both flags after each. Each path ends with one message, except an empty
     * contentId, which returns silently.
     */
    private void download(final DownloadInfo dlinfo) {
        Logger.info("DownloadExecute", "startDownload threadId = " + this.getId() + dlinfo.describe());
        if (TextUtils.isEmpty(dlinfo.contentId)) {
            return;
        }
        final File dirs = new File(AppConfig.defaultDownloadPath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }

        InputStream iStream = null;
        RandomAccessFile out = null;

        try {
            iStream = openStream(dlinfo.uri, dlinfo.currentBytes);
            if (null == iStream) {
                Logger.info("DownloadExecute", "getInputStreamFromURL(dlinfo.mUri, dlinfo.mCurrentBytes) return null.");
                // A delete flagged while the connection was opening is reported as 904 rather than
                // as a failure.
                if(this.deleted) {
                	sendProgress(dlinfo, 904);
                } else {
                	dlinfo.status = 5;
                	sendProgress(dlinfo, 900);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("DownloadExecute", "startDownload  " + e.toString());
            dlinfo.status = 5;
            sendProgress(dlinfo, 900);
            return;
        }

        try {
            long readFileSize = 0;
            int len;
            int sum = 0;
            byte buf[] = new byte[2048];
            
            // Mode rw creates the file when absent and keeps existing bytes, so a resumed download
            // writes after them.
            out = new RandomAccessFile(dlinfo.fileName, "rw");

            len = iStream.read(buf);
            // Read after openStream, so this sees currentBytes reset to 0 when the server ignored
            // the range.
            readFileSize = dlinfo.currentBytes;
            out.seek(readFileSize);

            // These checks end a stop or delete that arrived during connecting before anything is
            // written.
            if(deleted) {
            	sendProgress(dlinfo, 904);
            	return;
            }
                   
            if(stopped) {
            	dlinfo.status = 6;
                sendProgress(dlinfo, 902);
	           return;
	        }

            // read returns -1 at end of stream, so len > 0 ends the loop at the end of data. The
            // loop also stops once more than totalBytes have been counted, when that is known.
            while ((len > 0) && (dlinfo.totalBytes < 0 || readFileSize <= dlinfo.totalBytes)) {
                out.write(buf, 0, len);
                readFileSize += len;
                len = iStream.read(buf);

                // Report progress only every few chunks
                ++sum;
                // sum must reach 27 to pass, so progress goes out every 27 chunks, 27 × 2048 =
                // 55296 bytes.
                if (26 < sum) {
                    sum = 0;
                    dlinfo.currentBytes = readFileSize;
                    dlinfo.status = 1;
                    sendProgress(dlinfo, 900);
                }
                                
                // deleted is checked before stopped, so a download flagged both ways reports 904.
                if(deleted) {
                	sendProgress(dlinfo, 904);
                	return;
                }
                
                if(stopped) {
                	dlinfo.status = 6;
                    sendProgress(dlinfo, 902);
	               return;
                }
                
            }
            
            // Reached when the stream ends or the count passes totalBytes.
            dlinfo.currentBytes = readFileSize;
            dlinfo.status = 2;
            sendProgress(dlinfo, 903);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("DownloadExecute", "startDownload  " + e.toString());
            dlinfo.status = 5;
            sendProgress(dlinfo, 900);
        } finally{
        	// Both streams are closed on every path, early returns included, with close errors
        	// ignored.
        	if(null != iStream){
        		try {
        			iStream.close();
        		} catch (IOException e) {
        		}
        	}

        	if(null != out){
        		try {
        			out.close();
        		} catch (IOException e) {
        		}
        	}
        }

    }

    /**
     * Unlike the controller's version this has no null check, so dlinfo must not be null.
     */
    private void sendProgress(DownloadInfo dlinfo, int what) {
        Logger.info("DownloadExecute", "updateDownloadProgress " + dlinfo.describe());
        Bundle bundle = new Bundle();
        bundle.putAll(dlinfo.toBundle());
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Only sets the flag; download sends 902 from this thread once it polls it.
     */
    public final void stopDownload() {
        Logger.info("DownloadExecute", "stopDownload threadid = " + this.getId() + " contentId = " + info.contentId);
        stopped = true;
    }

    public final void deleteDownload() {
    	Logger.info("DownloadExecute", "deleteDonload threadid = " + this.getId() + " contentId = " + info.contentId);
    	deleted = true;
    }
    
    public final DownloadInfo getInfo() {
        return info;
    }

    @Override
    public final void run() {
        boolean check;
        Logger.info("DownloadExecute", "run threadId = " + this.getId());
        

        check = true;
        
        // Each failed check sends its status with 900 and then 902, and download is not entered.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            info.status = 3;
            sendProgress(info, 900);
            check = false;
        } else {
            final File path = Environment.getExternalStorageDirectory();
            final StatFs statFS = new StatFs(path.getPath());
            final long blocSize = statFS.getBlockSize();
            final long availaBlock = statFS.getAvailableBlocks();
            // Free bytes are available blocks × block size, multiplied as long so large storage
            // doesn't overflow int; 10485760 is 10 × 1024 × 1024.
            final long dif = availaBlock * blocSize;
            if (dif < 10485760L) {
                info.status = 4;
                sendProgress(info, 900);
                check = false;
            }
        }

        if (check) {
            info.status = 1;
            // The timestamp and stored record are written only for downloads that Downloads does
            // not already mark as downloaded.
            if (!Downloads.isDownloaded(context, info.contentId)) {
                info.timestamp = System.currentTimeMillis();
                Downloads.updateDownload(context, info);
            }
            download(info);
        } else {
            sendProgress(info, 902);
        }
    }
}
