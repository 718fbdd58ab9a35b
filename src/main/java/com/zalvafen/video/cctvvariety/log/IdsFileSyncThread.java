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
  
  public IdsFileSyncThread(Context paramContext)
  {
    this.context = paramContext;
  }
  
  private static String computeMd5(InputStream paramInputStream)
  {
    String str = null;
    if (paramInputStream != null)
    {
      byte[] arrayOfByte = new byte['Ѐ'];
      try
      {
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        while (true)
        {
          int i = paramInputStream.read(arrayOfByte, 0, arrayOfByte.length);
          if (i == -1)
            break;
          localMessageDigest.update(arrayOfByte, 0, i);
        }
        paramInputStream.close();
        BigInteger localBigInteger = new BigInteger(1, localMessageDigest.digest());
        Logger.debug("OverwriteIDStoFiles", localBigInteger.toString(16));
        str = localBigInteger.toString(16);
      }
      catch (Exception localException)
      {
        Logger.error("OverwriteIDStoFiles", localException.toString());
      }
    }
    return str;
  }
  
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
    String str = AppConfig.downloadPath + "IDS.txt";
    File localFile = new File(str);
    try
    {
      // copy the bundled IDS.txt out when the local copy is missing or differs
      if ((!localFile.exists()) || (!computeMd5(context.getResources().getAssets()
        .open("IDS.txt")).equals(computeMd5(new FileInputStream(localFile)))))
        writeStreamToFile(this.context.getResources().getAssets().open("IDS.txt"), str);
      return;
    }
    catch (Exception localException)
    {
      Logger.error("OverwriteIDStoFiles", localException.toString());
    }
  }
}
