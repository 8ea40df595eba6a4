/*
 * Loads and shows one AdMob interstitial, gated by a trigger counter kept in StorageBO and by a
 * cooldown shared across the process. Callers raise the counter with increment and then call
 * showInterstitial with a threshold. The ad is shown only when it is loaded, the stored count has
 * reached the threshold and no cooldown is running. The ad's open and close events go to the
 * single registered listener, and each close starts loading the next ad. A call that shows nothing
 * reports false at once.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.revenue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class RevenueBO {
    /**
     * 150 * 1000 ms, so at least 150 seconds must pass between two shown interstitials.
     */
    private static final int DEFAULT_MIN_TIME_TO_SHOW_INTERSTITIAL_MILLI = 150 * 1000;
    /**
     * Static, so the cooldown applies to every RevenueBO instance in the process, not just this
     * one.
     */
    private static boolean isBlockedTime = false;
    private Context context = null;
    private InterstitialAd interstitial = null;
    private StorageBO storageBO = null;
    private Handler handler;
    private OnShowingInterstitialListener showingInterstitialListener;


    public RevenueBO(Context context) {
        this.context = context;
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one, normally the main thread.
        handler = new Handler();
        storageBO = new StorageBO(context);
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.apikey_admob_interstitial));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                notifyShowingInterstitialListener(true);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                notifyShowingInterstitialListener(false);
                // An interstitial can be shown only once per load, so a fresh ad is requested for
                // the next showInterstitial call.
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    private void loadInterstitial() {
        // Loads only on SUCCESS. A missing, outdated or disabled Play services shows an error
        // dialog instead, and any other code does nothing.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode == ConnectionResult.SUCCESS) {
            try {
                interstitial.loadAd(buildAdRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (errorCode == ConnectionResult.SERVICE_MISSING ||
                errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                errorCode == ConnectionResult.SERVICE_DISABLED) {

            // The cast needs the context to be an Activity whenever this branch runs; request code
            // 1 is passed through to the dialog.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) context, 1);
            dialog.show();
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Read-modify-write on the stored count: a stored 3 plus increment(2) saves 5.
     */
    public void increment(int val) {
        int triggerCount = storageBO.getInterstitialTriggerCount();
        storageBO.saveInterstitialTriggerCount(triggerCount + val);
    }

    public void increment() {this.increment(1);}


    public void showInterstitial(int interstitialTriggerRate) {
        int triggerCount = storageBO.getInterstitialTriggerCount();
        // Example: with a rate of 5 and a stored count of 4, the else branch runs and the listener
        // receives false.
        if (interstitial.isLoaded() && triggerCount >= interstitialTriggerRate && !isBlockedTime) {
            interstitial.show();
            // The block is set right away, and the delayed runnable clears it 150 s later on the
            // handler's thread.
            isBlockedTime = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBlockedTime = false;
                }
            }, DEFAULT_MIN_TIME_TO_SHOW_INTERSTITIAL_MILLI);
        } else {
            // Lets a caller waiting on the listener go on even though no ad appeared.
            notifyShowingInterstitialListener(false);
        }
    }

    /**
     * Does nothing when no listener is registered.
     */
    public void notifyShowingInterstitialListener(boolean showing) {
        if (showingInterstitialListener != null)
            showingInterstitialListener.onShowingInterstitial(showing);
    }

    public void unregisterInterstitialListener() {
        showingInterstitialListener = null;
    }

    /**
     * Only one listener is held, so registering replaces any earlier one.
     */
    public void registerInterstitialListener(OnShowingInterstitialListener listener) {
        showingInterstitialListener = listener;
    }
}
