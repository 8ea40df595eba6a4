/*
 * Thin wrapper that builds one revenue helper from a context and passes each call to it unchanged:
 * interstitial display, counter increments with or without a page, and listener removal.
 */
package com.sellara.videosengracadoswhatsapptopbr.controllers;

import android.content.Context;

import com.sellara.videosengracadoswhatsapptopbr.models.bos.revenue.RevenueBO;

public class RevenueController {
	private RevenueBO revenueBO = null;

	public RevenueController(Context context) {
		revenueBO = new RevenueBO(context);
	}
	
	public void showInterstitial(int showInterstitialRate) {
		revenueBO.showInterstitial(showInterstitialRate);
	}
	
	public void increment(){
		revenueBO.increment();
	}
	
	public void increment(int page) {
		revenueBO.increment(page);
	}
	
	public void unregisterInterstitialListener() {
		revenueBO.unregisterInterstitialListener();
	}
}
