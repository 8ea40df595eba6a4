// Stand-in for Google Play Services (not served by any registry): reads the state of the
// com.google.android.gms package from the device's package manager.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    /** Lowest Play Services version this client works with. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 4452000;

    public static int isGooglePlayServicesAvailable(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (info.versionCode < GOOGLE_PLAY_SERVICES_VERSION_CODE) {
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }

    /**
     * requestCode is ignored and OK only closes the dialog, whereas the library's dialog sends the
     * user to the Play Store or to system settings to fix the problem.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String problem = errorCode == ConnectionResult.SERVICE_MISSING ? "missing"
                : errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "out of date"
                : errorCode == ConnectionResult.SERVICE_DISABLED ? "disabled" : "unavailable";
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Google Play services is " + problem + " on this device.")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
