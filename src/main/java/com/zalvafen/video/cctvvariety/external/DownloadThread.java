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
        int flength = 0;
        String str1 = this.url;
        String str2 = this.fileName;
        Handler handler = this.handler;
        int j = this.progressWhat;
        int k = this.completeWhat;
        int l = this.errorWhat;
        Context context = this.context;
        Logger.debug("DownloadFile", "url = " + str1);
        Logger.debug("DownloadFile", "fileName = " + str2);
        Logger.debug("DownloadFile", "download_prochg = " + j);
        Logger.debug("DownloadFile", "download_done = " + k);
        Logger.debug("DownloadFile", "download_error = " + l);
        if (TextUtils.isEmpty(str2)) {
            str2 = "tysx_extask_apk.apk";
        }
        try {
            boolean flag = new NetworkChecker(context).shouldUseHttpClient();
            int connResponseCode = 0;
            InputStream inStream = null;
            if (flag) {
                Logger.debug("DownloadFile", "getInputStreamFromURL httpClient.execute(new HttpHead(urlStr))");
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(str1);
                HttpResponse httpResp = httpClient.execute(getRequest);
                if (httpResp.getStatusLine().getStatusCode() == 200) {
                    flength = (int) httpResp.getEntity().getContentLength();
                    inStream = httpResp.getEntity().getContent();
                }
            } else {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(str1).openConnection();
                connResponseCode = httpConn.getResponseCode();
                if (connResponseCode == 200) {
                    flength = httpConn.getContentLength();
                    inStream = httpConn.getInputStream();
                }
            }
            Logger.debug("DownloadFile", "downloadExTaskAPK filelength = " + flength);
            if ((l <= 0) || ((inStream != null) && (flength != -1))) {
                String folder = context.getFilesDir() + "/";
                File folder2 = new File(folder);
                if (!folder2.exists()) {
                    folder2.mkdirs();
                }
                String filePath = folder + str2;
                FileOutputStream outStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[2048];
                int len = 0;
                int flen = 0;
                // progress is reported once every ten reads
                int m_temp = 10;
                Message msg;
                while (true) {
                    len = inStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, len);
                    flen += len;
                    if ((j > 0) && (m_temp < 0)) {
                        msg = new Message();
                        msg.what = j;
                        msg.getData().putInt("extask_file_current_length", flen);
                        msg.getData().putInt("extask_file_total_length", flength);
                        handler.sendMessage(msg);
                        m_temp = 10;
                    }

                    m_temp -= 1;
                }
                outStream.flush();
                outStream.close();
                if (k > 0) {
                    msg = new Message();
                    msg.what = k;
                    msg.getData().putString("extask_file_name", str2);
                    handler.sendMessage(msg);
                }
                return;
            }
            Message message = new Message();
            message.what = l;
            message.getData().putString("extask_file_name", str2);
            handler.sendMessage(message);
        } catch (Exception e) {
            Logger.debug("DownloadFile", "downloadExTaskAPK " + e.toString());
            if (l > 0) {
                Message message = new Message();
                message.what = l;
                message.getData().putString("extask_file_name", str2);
                handler.sendMessage(message);
            }
        }
    }
}
