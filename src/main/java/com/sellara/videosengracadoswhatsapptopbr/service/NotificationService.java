/*
 * Runs as an IntentService, woken by a repeating alarm that scheduleService sets up. Each run
 * compares the playlist's ETag fetched from the web with the one saved in storage. Only when both
 * exist and differ does it post a notification and record the dispatch; the notification opens
 * VideosListActivity, flagged as coming from it. The service only reads the saved ETag and never
 * stores the web one.
 */
package com.sellara.videosengracadoswhatsapptopbr.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.com.sellara.standardlibrary.models.analytics.Analytics;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.analytics.AnalyticsEvents;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

/**
 * Checks, on a repeating alarm, whether the playlist changed since the last import, and tells the
 * user with a notification that opens the list.
 */
public class NotificationService extends IntentService {

	/**
	 * Read by VideosListActivity to report that the user came back through the notification.
	 */
	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
	/**
	 * One fixed id, so a newer notification replaces one that is still showing.
	 */
	private static final int NEW_VIDEOS_NOTIFICATION_ID = 1;

	public NotificationService() {
		super("NotificationService");
	}

	public static void scheduleService(Context context, int intervalHours, int firstDelayMinutes) {
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
		// rescheduling replaces the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				new Intent(context, NotificationService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Time is measured since boot and the alarm wakes the device: firstDelayMinutes 5 and
		// intervalHours 24 give a first run after 300,000 ms, then one every 86,400,000 ms.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + firstDelayMinutes * 60 * 1000L,
				intervalHours * 60 * 60 * 1000L, pendingIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		VideosFunnyShareApplication app = (VideosFunnyShareApplication) getApplication();
		String webEtag = app.getVideosListController().getVideosImportBO()
				.getPlaylistETag(getString(R.string.videos_funny_playlist));
		String savedEtag = new StorageBO(this).getSavedPlaylistEtag();

		// A null ETag on either side skips the notification.
		if (webEtag != null && savedEtag != null && !webEtag.equals(savedEtag)) {
			Intent openList = new Intent(this, VideosListActivity.class).putExtra(EXTRA_FROM_NOTIFICATION, true);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.notification_new_videos_title))
					.setContentText(getString(R.string.notification_new_videos_text))
					.setContentIntent(PendingIntent.getActivity(this, 0, openList, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true)
					.build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(NEW_VIDEOS_NOTIFICATION_ID, notification);

			Analytics analytics = app.getAnalytics();
			if (analytics != null) {
				analytics.sendEvent(AnalyticsEvents.notification_new_videos_dispatch);
			}
		}
	}
}
