/*
 * Downloads the client apk from the activity's apkUrl into the app-private file tysx.apk on a
 * worker thread. Progress goes back through the activity's handler as message 123, whose "result"
 * float holds a percentage, or -1 on failure. NetworkChecker decides whether Apache HttpClient or
 * HttpURLConnection makes the request, and both feed the same copy loop. The static
 * LoadingActivity.isDestroyed flag lets the loop stop once the activity is gone.
 */
package com.zalvafen.video.cctvvariety.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.net.NetworkChecker;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * apk下载task
 */
final class ApkDownloadTask implements Runnable {
    final LoadingActivity activity;

    ApkDownloadTask(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public final void run() {
        final String urlStr = activity.apkUrl;
        final Handler handler = activity.handler;
        final Context context = activity.context;
        InputStream is = null;
        int length = 0;
        try {
            // The file is opened before any network work, so it exists even if the request then
            // fails. updateDownloadProgress later installs it from getFilesDir()/tysx.apk.
            final FileOutputStream fos = context.openFileOutput("tysx.apk", Context.MODE_WORLD_READABLE);
            final byte[] b = new byte[2048];
            int bNum = 0;
            int downloaded = 0;

            if (new NetworkChecker(context).shouldUseHttpClient()) {
                final HttpGet get = new HttpGet(urlStr);
                final HttpClient client = new DefaultHttpClient();
                final HttpResponse response = client.execute(get);
                // On any status other than 200, is stays null and length stays 0, so the later
                // read throws and the generic catch reports -1.
                if (response.getStatusLine().getStatusCode() == 200) {
                    length = (int) response.getEntity().getContentLength();
                    is = response.getEntity().getContent();
                }
            } else {
                final URL url = new URL(urlStr);
                final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    length = conn.getContentLength();
                    is = conn.getInputStream();
                }
            }

            Logger.debug("DownloadFile", "downloadClientAPK length = " + length);
            // A length of -1 means the server sent no size, so no percentage can be computed and
            // -1 is reported without copying anything.
            if (length != -1) {
                while ((bNum = is.read(b)) != -1) {
                    fos.write(b, 0, bNum);
                    downloaded += bNum;
                    // Example: 1024 of 4096 bytes written gives (1024 / 4096) * 100 = 25.0.
                    final float percent = (float) downloaded / length * 100;
                    // The flag is checked after the write, so the chunk just read is kept, and the
                    // file is still flushed and closed below.
                    if (LoadingActivity.isDestroyed) {
                        break;
                    }
                    final Message message = new Message();
                    message.what = 123;
                    message.getData().putFloat("result", percent);
                    // Each chunk queues its own update, delivered 100 ms later.
                    handler.sendMessageDelayed(message, 100);
                }
                fos.flush();
                fos.close();
            } else {
                final Message message = new Message();
                message.what = 123;
                message.getData().putFloat("result", -1);
                handler.sendMessage(message);
            }
        } catch (final MalformedURLException e) {
            Logger.error("DownloadFile", "downloadClientAPK MalformedURLException : " + e.toString());
            final Message message = new Message();
            message.what = 123;
            message.getData().putFloat("result", -1);
            handler.sendMessage(message);
        } catch (final Exception e) {
            Logger.error("DownloadFile", "downloadClientAPK Exception : " + e.toString());
            final Message message = new Message();
            message.what = 123;
            message.getData().putFloat("result", -1);
            handler.sendMessage(message);
        }
    }
}
