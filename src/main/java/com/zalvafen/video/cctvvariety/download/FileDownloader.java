/*
 * Static helpers that fetch a URL through URLConnection and copy the response into a local file,
 * or read a local image back as a Bitmap. The public save methods open the remote stream with
 * openStream and return null when that fails. They then create the target directory if needed and
 * hand the stream to one of two 2048-byte copy loops: saveStreamToFile returns the path, and
 * writeStreamToFile returns whether the copy finished.
 */
package com.zalvafen.video.cctvvariety.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvafen.video.cctvvariety.common.AppConfig;
import com.zalvafen.video.cctvvariety.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader {

    /**
     * Only the connect timeout is set, and reading the length makes the connection connect. The
     * result is the server's Content-Length, -1 when the response gives none, or 0 when the URL is
     * malformed or connecting fails.
     */
    public static int  getContentLength(String urlStr) {
        int contentLen = 0;
        try {
            URL url;
            URLConnection urlConnect;
            url = new URL(urlStr);
            urlConnect = url.openConnection();
            urlConnect.setConnectTimeout(10000);
            contentLen = urlConnect.getContentLength();
        } catch (MalformedURLException ex) {
            Logger.d("DownloadFile", "getDownloadClientAPK MalformedURLException : " + ex.toString());
        } catch (IOException ex) {
            Logger.d("DownloadFile", "getDownloadClientAPK IOException : " + ex.toString());
        }
        return contentLen;
    }
    
    /**
     * The stream is written to appwidget_contents.xml under the app's private files directory,
     * overwriting any earlier copy, and that path is returned.
     */
    public static String saveFile(Context context, InputStream iStream) {
        return saveStreamToFile(iStream, context.getFilesDir() + "/appwidget_contents.xml");
    }

    /**
     * Null means the URL could not be opened, false means it was fetched but not written, and true
     * means it was written. dirpath is joined to filename with no separator, so it must end with
     * one, e.g. "/sdcard/thumbs/" + "a.jpg".
     */
    public static Boolean saveThumbnail(String urlStr, String dirpath, String filename) {
        InputStream iStream = openStream(urlStr);
        if (null == iStream)
            return null;

        File dir = new File(dirpath);
        if(!dir.exists())
            dir.mkdirs();

        return writeStreamToFile(iStream, dirpath + filename);
    }
    
    
    /**
     * Copies the stream into the named file, overwriting it, and returns the name whether or not
     * the copy succeeded. An empty name falls back to the relative name temp.
     */
    private static String saveStreamToFile(final InputStream iStream, String fileName) {
        if (fileName.equals("") || ( null == fileName))
            fileName = "temp";
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            byte buf[] = new byte[2048];
            int len;
            while ((len = iStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            iStream.close();
            out.close();

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            Logger.info("DownloadFile", "saveFileByURL FileNotFoundException");
        } catch (final IOException e) {
            e.printStackTrace();
            Logger.info("DownloadFile", "saveFileByURL IOException");
        }
        return fileName;
        
    }
    
    /**
     * AppConfig.downloadPath is concatenated with fileName directly, so it must end with a
     * separator, and the resulting path is returned even if writing then fails.
     */
    public static String saveFileToCacheDir(final String urlStr, final String fileName){
        InputStream iStream;
        
        iStream = openStream(urlStr);
        if (null == iStream)
            return null;
        
        final File dir = new File(AppConfig.downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return saveStreamToFile(iStream, AppConfig.downloadPath + fileName);
    }

    /**
     * The file path is path + fileName. Returns null for an empty name, a missing file, or a failed
     * decode. The do/while(false) lets the name check leave early with break.
     */
    public static Bitmap loadBitmap(String path, String fileName) {
        Bitmap bitmap = null;
        do {
            if (null == fileName || "".equals(fileName)) {
                break;
            }

            File file = new File(path + fileName);
            if (file.exists()) {
                InputStream inputStream;
                try {
                    inputStream = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
        } while (false);

        return bitmap;
    }

    /**
     * Returns the live response stream, which the caller must close, or null after logging a bad
     * URL, an illegal argument or an I/O failure. No timeouts are set here.
     */
    private static InputStream openStream(String urlStr) {
        try {

            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            InputStream iStream;

            iStream = conn.getInputStream();

            return iStream;

        } catch (IllegalArgumentException ex) {
            Logger.info("DownloadFile", "getInputStreamFromURL  " + ex.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.info("DownloadFile", "getInputStreamFromURL MalformedURLException");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.info("DownloadFile", "getInputStreamFromURL IOException");
        }
        return null;
    }

    /**
     * The flag turns true only after the last chunk is written and both streams are closed, so any
     * failure on the way returns false.
     */
    private static Boolean writeStreamToFile(InputStream is, String filename) {
        if (filename.equals("") || ( null == filename))
            filename = "temp";
        Boolean isWriteToFile = false;
        try {
            FileOutputStream out = new FileOutputStream(filename);
            byte buf[] = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            is.close();
            out.close();
            isWriteToFile = true;

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            Logger.info("DownloadFile", "saveFileByURL FileNotFoundException");
        } catch (final IOException e) {
            e.printStackTrace();
            Logger.info("DownloadFile", "saveFileByURL IOException");
        }
        return isWriteToFile;
    }

    /**
     * Creates AppConfig.downloadPath if needed and writes the stream to config.zip there,
     * returning that path.
     */
    public static String saveConfigZip(InputStream iStream) {
        String fileName = AppConfig.downloadPath + "config.zip";
        File dir = new File(AppConfig.downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Logger.info("DownloadFile", "saveFileZip() " + fileName);
        return saveStreamToFile(iStream, fileName);
    }
}
