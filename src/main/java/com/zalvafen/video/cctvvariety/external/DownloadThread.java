/*
 * Downloads a file over HTTP into the app's files directory on a background thread and reports
 * progress, completion or failure to a Handler as messages. The constructor fixes the what codes
 * at 222, 220 and 221 and leaves fileName null, so run() writes to the default apk name. run()
 * issues a GET through either Apache HttpClient or HttpURLConnection, as NetworkChecker decides.
 * It streams the body to disk in 2048-byte reads and ends with either a completion message or an
 * error message.
 */
package com.zalvafen.video.cctvvariety.external;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DownloadThread extends Thread {
    private String url;
    private String fileName;
    private Handler handler;
    /**
     * Progress and completion messages are sent only while their codes are positive, and the
     * constructor fixes all three codes.
     */
    private int progressWhat;
    private int completeWhat;
    private int errorWhat;
    private Context context;
    
    public DownloadThread(String url, Handler handler, Context context) {
        this.url = url;
        this.fileName = null;
        this.handler = handler;
        this.progressWhat = 222;
        this.completeWhat = 220;
        this.errorWhat = 221;
        this.context = context;
    }
    
    @Override
    public final void run() {
        // Holds the length the server reports. It stays 0 when the status is not 200 and is -1
        // when the server sends no length.
        int flength = 0;
        String fileName = this.fileName;
        Logger.debug("DownloadFile", "url = " + url);
        Logger.debug("DownloadFile", "fileName = " + fileName);
        Logger.debug("DownloadFile", "download_prochg = " + progressWhat);
        Logger.debug("DownloadFile", "download_done = " + completeWhat);
        Logger.debug("DownloadFile", "download_error = " + errorWhat);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "tysx_extask_apk.apk";
        }
        try {
            boolean useHttpClient = new NetworkChecker(context).shouldUseHttpClient();
            int connResponseCode = 0;
            InputStream inStream = null;
            if (useHttpClient) {
                Logger.debug("DownloadFile", "getInputStreamFromURL httpClient.execute(new HttpHead(urlStr))");
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(url);
                HttpResponse httpResp = httpClient.execute(getRequest);
                // Any status other than 200 leaves inStream null, which leads to the error message
                // below.
                if (httpResp.getStatusLine().getStatusCode() == 200) {
                    flength = (int) httpResp.getEntity().getContentLength();
                    inStream = httpResp.getEntity().getContent();
                }
            } else {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
                connResponseCode = httpConn.getResponseCode();
                if (connResponseCode == 200) {
                    flength = httpConn.getContentLength();
                    inStream = httpConn.getInputStream();
                }
            }
            Logger.debug("DownloadFile", "downloadExTaskAPK filelength = " + flength);
            // Since errorWhat is 221, writing goes ahead only with a stream in hand and a known
            // length. An unknown length of -1 goes to the error message.
            if ((errorWhat <= 0) || ((inStream != null) && (flength != -1))) {
                // FileOutputStream truncates an existing file of the same name, so each run
                // replaces the previous download.
                String folder = context.getFilesDir() + "/";
                File folderFile = new File(folder);
                if (!folderFile.exists()) {
                    folderFile.mkdirs();
                }
                String filePath = folder + fileName;
                FileOutputStream outStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[2048];
                int len = 0;
                int flen = 0;
                // progress is reported once every ten reads
                int readsUntilReport = 10;
                Message msg;
                while (true) {
                    len = inStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, len);
                    flen += len;
                    // The counter starts at 10 and drops by one after each read, reaching -1 after
                    // read 11. So the first progress message follows read 12 and later ones come
                    // every 11 reads, about every 22 KB with full 2048-byte reads.
                    if ((progressWhat > 0) && (readsUntilReport < 0)) {
                        msg = new Message();
                        msg.what = progressWhat;
                        msg.getData().putInt("extask_file_current_length", flen);
                        msg.getData().putInt("extask_file_total_length", flength);
                        handler.sendMessage(msg);
                        readsUntilReport = 10;
                    }

                    readsUntilReport -= 1;
                }
                outStream.flush();
                outStream.close();
                // The completion message carries only the file name, and the receiver finds the
                // file under the files directory.
                if (completeWhat > 0) {
                    msg = new Message();
                    msg.what = completeWhat;
                    msg.getData().putString("extask_file_name", fileName);
                    handler.sendMessage(msg);
                }
                return;
            }
            Message message = new Message();
            message.what = errorWhat;
            message.getData().putString("extask_file_name", fileName);
            handler.sendMessage(message);
        } catch (Exception e) {
            Logger.debug("DownloadFile", "downloadExTaskAPK " + e.toString());
            if (errorWhat > 0) {
                Message message = new Message();
                message.what = errorWhat;
                message.getData().putString("extask_file_name", fileName);
                handler.sendMessage(message);
            }
        }
    }
}
