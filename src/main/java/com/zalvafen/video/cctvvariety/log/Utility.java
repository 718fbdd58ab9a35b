/*
 * Static helpers for drawables, the app version, screen size, zip extraction and request headers.
 * getExternalHeader reads key:value lines from the bundled IDS.txt asset. It falls back to the
 * copy under AppConfig.downloadPath when the asset is absent or has no ChannelID, and otherwise
 * starts IdsFileSyncThread to refresh that copy. unzipFile extracts into the same directory and
 * deletes the archive.
 */
package com.zalvafen.video.cctvvariety.log;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalvafen.video.cctvvariety.common.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Utility
{
  /**
   * Draws the drawable into a bitmap at its intrinsic size, then scales it with a matrix to width
   * by height. For example, 200x100 scaled to 100x80 uses factors 0.5 and 0.8. A target wider than
   * the intrinsic width returns the drawable unchanged, but height is not checked.
   */
  public static Drawable scaleDrawable(Drawable drawable, int width, int height)
  {
    if (drawable == null)
    {
      return drawable;
    }
    int intrinsicWidth = drawable.getIntrinsicWidth();
    int intrinsicHeight = drawable.getIntrinsicHeight();
    // only scales when the target width does not exceed the drawable's own width
    if (width > intrinsicWidth)
    {
      return drawable;
    }
    
    // Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones use the smaller RGB_565.
    Bitmap original = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(original);
    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
    drawable.draw(canvas);
    
    Matrix matrix = new Matrix();
    float scaleWidth = (float) width / intrinsicWidth;
    float scaleHeight = (float) height / intrinsicHeight;
    matrix.postScale(scaleWidth, scaleHeight);
    
    Bitmap scaled = Bitmap.createBitmap(original, 0, 0, intrinsicWidth, intrinsicHeight, matrix, true);
    original.recycle();
    return new BitmapDrawable(scaled);
  }
 
  /**
   * Returns null, after printing the stack trace, when the package manager cannot find this app's
   * package.
   */
  public static String getVersionName(Context mContext) {
      String versionName = null;
      try {
          PackageInfo pi = mContext.getPackageManager()
                  .getPackageInfo(mContext.getPackageName(), 0);
          versionName = pi.versionName;
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
      return versionName;
  }
  
  /**
   * Uses the same line rules as getExternalHeader but reads the downloaded copy. Its entries
   * overwrite keys already in retMap, and a missing file leaves the map untouched.
   */
  private static void loadHeadersFromFile(Map<String, String> retMap) {
        Logger.debug("Utility", "getExternalHeader_FromFiles");
        File file = new File(AppConfig.downloadPath + "IDS.txt");
        try {
            if (!file.exists()) {
                return;
            }
            InputStream instream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "utf-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                Logger.debug("Utility", line);
                if (!line.startsWith("//") && line.contains(":")) {
                    String[] keyValue = line.split(":");
                    if (2 == keyValue.length) {
                        retMap.put(keyValue[0], keyValue[1]);
                        Logger.debug("Utility", "getExternalHeader_FromFiles key: "
                                + keyValue[0] + " ; value: " + keyValue[1]);
                    }
                }
            }
            instream.close();
        } catch (Exception e) {
            Logger.error("Utility", e.toString());
        }
    }

    /**
     * Extracts every entry into AppConfig.downloadPath, creating directories and overwriting
     * existing files as needed. Any exception returns false and leaves the archive in place.
     */
    public static boolean unzipFile(File zipFile) {
        String desDir = AppConfig.downloadPath;
        File desDirFile = new File(desDir);
        if (!desDirFile.exists()) {
            desDirFile.mkdirs();
        }
        Logger.debug("Utility", "upZipFile desDir " + desDirFile.getAbsolutePath());
        try {
            ZipFile zfile = new ZipFile(zipFile);
            String desDirPath = desDirFile.getCanonicalPath() + File.separator;
            Enumeration<?> zList = zfile.entries();
            ZipEntry ze = null;
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                String fileName = desDir + File.separator + ze.getName();
                // The name's bytes in ISO-8859-1 are decoded again as GB2312, so names stored as
                // GB2312 bytes come out as characters.
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
                File realFile = new File(fileName);
                // An entry whose canonical path lies outside the destination, such as one named
                // ../x, is skipped rather than written.
                if (!realFile.getCanonicalPath().startsWith(desDirPath)) {
                    Logger.debug("Utility", "upZipFile skip entry " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    realFile.mkdirs();
                    continue;
                }
                InputStream in = zfile.getInputStream(ze);
                if (!realFile.exists()) {

                    File parent = realFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    realFile.createNewFile();
                }
                OutputStream out = new FileOutputStream(realFile);
                byte[] buffer = new byte[2 * 1024];
                while (true) {
                    int realLength = in.read(buffer);
                    if (realLength > 0) {
                        out.write(buffer, 0, realLength);
                    } else {
                        break;
                    }
                }
                out.flush();
                in.close();
                out.close();
            }
            zfile.close();
            // The result reflects only the delete, so a full extraction whose archive cannot be
            // deleted still returns false.
            return zipFile.delete();
        } catch (Exception e) {
            Logger.debug("Utility", "upZipFile " + e.toString());
            return false;
        }

    }

    /**
     * Returns the parsed map, which is empty when neither source yields entries. A missing asset
     * sends parsing to the downloaded copy, and other I/O errors return whatever was read so far.
     */
    public static Map getExternalHeader(Context context) {
        Logger.debug("Utility", "getExternalHeader");
        Map<String, String> retMap = new HashMap<String, String>();
        try {
            InputStream instream = context.getResources().getAssets().open("IDS.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                Logger.debug("Utility", line);
                if (!line.startsWith("//") && line.contains(":")) {
                    String[] keyValue = line.split(":");
                    if (2 == keyValue.length) {
                        retMap.put(keyValue[0], keyValue[1]);
                        Logger.debug("Utility", "getExternalHeader key: "
                                + keyValue[0] + " ; value: " + keyValue[1]);
                    }
                }
            }
            // When the asset has no ChannelID, the file's entries are merged on top and override
            // the asset's values. When it has one, the sync thread copies the asset to
            // downloadPath.
            if (TextUtils.isEmpty(retMap.get("ChannelID"))) {
                loadHeadersFromFile(retMap);
            } else {
                new IdsFileSyncThread(context).start();
            }
            instream.close();
        } catch (FileNotFoundException e) {
            loadHeadersFromFile(retMap);
        } catch (IOException e) {
            Logger.error("Utility", e.toString());
        }
        return retMap;
    }
  
  /**
   * The context must be an Activity; any other Context fails the cast. The same holds for
   * getScreenHeight.
   */
  public static int getScreenWidth(Context context)
  {
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }
  
  public static int getScreenHeight(Context context)
  {
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }
}
