package br.com.sellara.standardlibrary.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

  /**
   * Public folder of the studio's apps on the external storage.
   */
  public static String getAppPublicFolderPath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Sellara";
  }
}
