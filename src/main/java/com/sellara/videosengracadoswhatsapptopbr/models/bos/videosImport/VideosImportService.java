/*
 * Runs playlist imports off the main thread as an IntentService, which handles queued intents one
 * at a time. With EXTRA_UPDATE_IMPORT set, it updates the controller's cached videos and passes a
 * non-empty result to the static listener; otherwise it repeats the full import until that import
 * succeeds. Both paths end by clearing the controller's running flag.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport;

import android.app.IntentService;
import android.content.Intent;

import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.controllers.VideosListController;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;

import java.util.concurrent.LinkedBlockingQueue;

public class VideosImportService extends IntentService {

	public static final String EXTRA_VIDEOS_PLAYLIST = "EXTRA_VIDEOS_PLAYLIST";
	public static final String EXTRA_MAX_VIDEOS_PER_RESULT = "EXTRA_MAX_VIDEOS_PER_RESULT";
	public static final String EXTRA_UPDATE_IMPORT = "EXTRA_UPDATE_IMPORT";
	/**
	 * Static, so it outlives service instances; it must be set before an update run that produces
	 * results, because that path calls it without a null check.
	 */
	private static VideosImportListener videosImportListener;

	public VideosImportService() {
		super("VideosImportService");
	}

	public static void setVideosImportListener(VideosImportListener _videosImportListener) {
		videosImportListener = _videosImportListener;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		VideosListController videosListController = ((VideosFunnyShareApplication) getApplication()).getVideosListController();
		String videosPlaylist = intent.getExtras().getString(EXTRA_VIDEOS_PLAYLIST);

		if (intent.getExtras().getBoolean(EXTRA_UPDATE_IMPORT)) {
			LinkedBlockingQueue<Video> updatedVideos = videosListController.getVideosImportBO().updateVideosInPlaylist(
					videosPlaylist, videosListController.getCachedVideos());
			if (updatedVideos != null && !updatedVideos.isEmpty())
				videosImportListener.videosUpdatedFromWeb(updatedVideos);
		} else {
			boolean importSuccess = false;

			// importVideosInPlaylist returns false only when its request can't be built, so this
			// loop retries that case every 5 s with no limit.
			while (!importSuccess) {
				importSuccess = videosListController.getVideosImportBO().importVideosInPlaylist(videosPlaylist,
						intent.getExtras().getInt(EXTRA_MAX_VIDEOS_PER_RESULT), videosImportListener);
				
				if( !importSuccess ){
					try { 
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		videosListController.setServiceIsRunning(false);
	}
}
