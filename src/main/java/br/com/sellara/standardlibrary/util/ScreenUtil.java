/*
 * Reads the orientation and display size from the context's current resources.
 */
package br.com.sellara.standardlibrary.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Display width in pixels.
   */
  public static int getDisplaytWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * Converts pixels to density independent pixels.
   */
  public static float toDip(Context context, float px) {
    // Divides by the density scale: 96 px at density 2.0 gives 48 dp.
    return px / context.getResources().getDisplayMetrics().density;
  }
}
