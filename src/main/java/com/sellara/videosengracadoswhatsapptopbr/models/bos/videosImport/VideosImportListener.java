/*
 * Callbacks that receive imported videos: a whole update result, cached videos, and each fetched
 * page with a flag marking the last page.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport;

import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;

import java.util.concurrent.LinkedBlockingQueue;

public interface VideosImportListener
{
	public void videosUpdatedFromWeb(LinkedBlockingQueue<Video> updateVideos);
	public void videosLoadedFromCache(LinkedBlockingQueue<Video> cachedVideos);
	public void videosBlockLoadedFromWeb(LinkedBlockingQueue<Video> blockVideos, boolean isLastBlock);
}
