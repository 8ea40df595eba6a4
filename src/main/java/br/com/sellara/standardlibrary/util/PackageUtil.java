/*
 * Package helpers: checks whether an app is installed by asking the package manager for it, and
 * builds a plain-text share intent that carries the app's store link.
 */
package br.com.sellara.standardlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageUtil {

  public static final String WHATSAPP_PACKAGE = "com.whatsapp";

  public static boolean isAppInstalled(Context context, String packageName) {
    try {
      // Only whether the lookup succeeds matters; NameNotFoundException means the package is
      // absent.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean isWhatsAppInstalled(Context context) {
    return isAppInstalled(context, WHATSAPP_PACKAGE);
  }

  /**
   * Text intent with the optional text, then the app's store link.
   */
  public static Intent buildShareAppIntent(Context context, String text) {
    String link = getCompatExternalLinkFromApp(context);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    // Null or blank text gives just the link; any other text is trimmed and joined to the link by
    // one space, so "  Try it " becomes "Try it" followed by a space and the link.
    intent.putExtra(Intent.EXTRA_TEXT, text == null || text.trim().isEmpty() ? link : text.trim() + " " + link);
    return intent;
  }

  /**
   * The app's page in the store, as a web link.
   */
  public static String getCompatExternalLinkFromApp(Context context) {
    return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
  }
}
