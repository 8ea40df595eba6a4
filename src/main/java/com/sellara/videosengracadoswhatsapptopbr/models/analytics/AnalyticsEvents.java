/*
 * Declares, as shared constants, the analytics events the app sends: the first block and the end
 * of video loading, a video play, and the dispatch of the new-videos notification and the return
 * from it.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.analytics;

import br.com.sellara.standardlibrary.models.analytics.Event;

public class AnalyticsEvents {
		public static final Event videos_loading_first_block = new Event("videos_loading", "first_block");
		public static final Event videos_loading_complete = new Event("videos_loading", "complete");
		public static final Event video_play = new Event("video_play");
		public static final Event notification_new_videos_dispatch = new Event("notification", "new_videos", "dispatch");
		public static final Event notification_new_videos_come_back = new Event("notification", "new_videos", "come_back");		
}
