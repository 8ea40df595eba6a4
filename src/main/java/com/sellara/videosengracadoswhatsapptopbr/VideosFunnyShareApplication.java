/*
 * Sets up the application object on process start: it runs the base setup, creates the one video
 * list controller exposed through the getter, resets the stored interstitial trigger count to zero
 * and schedules the notification service.
 */
package com.sellara.videosengracadoswhatsapptopbr;

import br.com.sellara.standardlibrary.SellaraBaseApplication;

import com.sellara.videosengracadoswhatsapptopbr.controllers.VideosListController;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.sellara.videosengracadoswhatsapptopbr.service.NotificationService;

public class VideosFunnyShareApplication extends SellaraBaseApplication{
	private VideosListController videosListController = null;

	@Override
	public void onCreate() {
		initializeBuildConfigDebug(false);
		super.onCreate();
		videosListController = new VideosListController(this);
		new StorageBO(this).saveInterstitialTriggerCount(0);

		NotificationService.scheduleService(this, 12, 60);
	}

	public VideosListController getVideosListController() {
		return videosListController;
	}
}
