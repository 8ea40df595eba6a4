package br.com.sellara.standardlibrary;

import android.app.Application;
import android.util.Log;

import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.util.FileUtil;

import java.io.File;

/**
 * Esta classe deve ser herdada por todas as aplicações
 **/

public class SellaraBaseApplication extends Application {

  private Analytics analytics;
  private boolean buildConfigDebug = true;

  /**
   * Subclasses must call initializeBuildConfigDebug before super.onCreate(), because this method
   * reads the flag once to pick the analytics key. The default true selects the debug key.
   */
  public void onCreate() {
    super.onCreate();

    // The previous handler is captured before it is replaced, so crashes on threads other than
    // AdWorker ones still reach it.
    final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
        // Exceptions from AdWorker threads are only logged
        if (thread.getName().startsWith("AdWorker")) {
          Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
        } else {
          if (defaultHandler == null) {
            // With no previous handler the exception is rethrown wrapped.
            throw new RuntimeException("No default uncaught exception handler.", ex);
          } else {
            defaultHandler.uncaughtException(thread, ex);
          }
        }
      }
    });

    File appSDCardPublicFolder = new File(FileUtil.getAppPublicFolderPath());
    appSDCardPublicFolder.mkdirs();

    // This runs after the handler above is installed, so the exception reporter set up by
    // Analytics wraps it.
    if (isBuildConfigDebug()) {
      initializeAnalytics(getString(R.string.GA_property_key_debug), true);
    } else {
      initializeAnalytics(getString(R.string.GA_property_key), false);
    }

  }

  /**
   * Este método deve ser chamadonos construtores da aplicação para utilizar o
   * Analytics do Google
   * 
   * @param logMode : DEBUG mode ?
   */
  protected void initializeAnalytics(String gaPropertyKey, boolean logMode) {
    analytics = new Analytics(this, gaPropertyKey, logMode);
  }

  /**
   * Recupera o gerenciador de analytics
   */
  public Analytics getAnalytics() {
    return analytics;
  }

  /**
   * Inicializa o modo debug, por padrão este modo é ativado
   */
  public void initializeBuildConfigDebug(boolean appBuildConfigDebug) {
    buildConfigDebug = appBuildConfigDebug;
  }

  /**
   * Retorna se o modo de debug está ligado ou não
   */
  public boolean isBuildConfigDebug() {
    return buildConfigDebug;
  }

}
