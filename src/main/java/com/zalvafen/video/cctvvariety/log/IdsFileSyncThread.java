/*
 * Keeps IDS.txt under AppConfig.downloadPath in step with the IDS.txt asset, on a background
 * thread. run() compares the MD5 of the asset with the MD5 of the local copy. It rewrites the copy
 * from the asset when the copy is missing or the digests differ. Utility.getExternalHeader starts
 * this thread, and Utility reads the copy as a fallback.
 */
package com.zalvafen.video.cctvvariety.log;

import android.content.Context;

import com.zalvafen.video.cctvvariety.common.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class IdsFileSyncThread extends Thread
{
  private Context context;
  
  public IdsFileSyncThread(Context context)
  {
    this.context = context;
  }
  
  /**
   * Reads the stream to its end in 1 KB blocks, closes it, and returns the digest as hex through
   * BigInteger, which drops leading zeros. Both sides use the same form, so the comparison still
   * holds. Returns null for a null stream or on any error.
   */
  private static String computeMd5(InputStream in)
  {
    String result = null;
    if (in != null)
    {
      byte[] buffer = new byte[1024];
      try
      {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        while (true)
        {
          int len = in.read(buffer, 0, buffer.length);
          if (len == -1)
            break;
          digest.update(buffer, 0, len);
        }
        in.close();
        BigInteger md5 = new BigInteger(1, digest.digest());
        Logger.debug("OverwriteIDStoFiles", md5.toString(16));
        result = md5.toString(16);
      }
      catch (Exception e)
      {
        Logger.error("OverwriteIDStoFiles", e.toString());
      }
    }
    return result;
  }
  
  /**
   * Copies the stream to the file in 2 KB chunks and closes both streams. Errors are only logged,
   * and the path is returned either way.
   */
  private static String writeStreamToFile(InputStream in, String filePath) {
        String retPath = filePath;
        if (filePath.equals("") || filePath == null) {
            retPath = "IDS.txt";
        }
        Logger.debug("OverwriteIDStoFiles", retPath);
        try {
            FileOutputStream fos = new FileOutputStream(retPath);

            byte[] buf = new byte[2048];
            int len = in.read(buf);
            while (len != -1) {
                Logger.debug("OverwriteIDStoFiles", retPath + "  write " + len);
                fos.write(buf, 0, len);
                len =in.read(buf);
            }
            in.close();
            fos.close();
        } catch (Exception e) {
            Logger.error("OverwriteIDStoFiles", e.toString());
        }
        return retPath;
    }
  
  @Override
  public final void run()
  {
    // downloadPath is joined without a separator, so it must already end with one.
    String filePath = AppConfig.downloadPath + "IDS.txt";
    File localCopy = new File(filePath);
    // If the asset's digest is null, equals throws and the catch below ends the thread without
    // copying.
    try
    {
      // copy the bundled IDS.txt out when the local copy is missing or differs
      if ((!localCopy.exists()) || (!computeMd5(context.getResources().getAssets()
        .open("IDS.txt")).equals(computeMd5(new FileInputStream(localCopy)))))
        writeStreamToFile(this.context.getResources().getAssets().open("IDS.txt"), filePath);
      return;
    }
    catch (Exception e)
    {
      Logger.error("OverwriteIDStoFiles", e.toString());
    }
  }
}
