package br.com.sellara.standardlibrary.util;

import android.content.Context;

public class ResourcesUtil {

  /**
   * Recupera uma string do app pelo nome do recurso
   */
  public static String getResourceString(String name, Context context) {
    int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
    return context.getString(resId);
  }
}
