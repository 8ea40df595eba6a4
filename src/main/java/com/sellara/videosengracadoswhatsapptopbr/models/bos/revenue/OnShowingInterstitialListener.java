/*
 * Callback reporting whether an interstitial ad is showing or not.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.revenue;

public interface OnShowingInterstitialListener {
    void onShowingInterstitial(boolean isShowing);
}
