/*
 * Keeps the app's video list in an in-memory queue backed by the local database cache, and
 * refreshes it from the web playlist through an import service. A caller registers a listener and
 * calls a load method, which works on a new thread. The cache is read from storage first and
 * listeners are told of it. Then, if no import is marked running, a fresh import starts on an
 * empty cache, or an update import starts once a day has passed and the playlist etag has changed.
 * The service's callbacks here save to storage, update the queue and pass results to every
 * registered listener.
 */
package com.sellara.videosengracadoswhatsapptopbr.controllers;

import android.content.Context;
import android.content.Intent;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport.VideosImportBO;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport.VideosImportListener;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport.VideosImportService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideosListController implements VideosImportListener{
	private StorageBO storageBO;
	private VideosImportBO videosImportBO;
	/**
	 * In-memory copy of the cached videos in playlist order; it is filled from storage only while
	 * empty, so clearing it forces a reload.
	 */
	private LinkedBlockingQueue<Video> videosCache = new LinkedBlockingQueue<Video>();
	private Context myContext;
	/**
	 * Listeners added by the load methods; each callback passes its results to all of them, and a
	 * listener stays until unregisterListener removes it.
	 */
	private LinkedBlockingQueue<VideosImportListener> myImportListeners = new LinkedBlockingQueue<VideosImportListener>();
	/**
	 * Lets only one import start: loadVideosFromCachePlusNet moves it from false to true, and in
	 * this class only setServiceIsRunning sets it again.
	 */
	private final AtomicBoolean serviceIsRunning = new AtomicBoolean(false);
	private String videosWebPlaylist ;
	/**
	 * Etag of the playlist as last fetched; it goes to storage only when an import finishes, so
	 * comparing it with the saved one shows whether the playlist changed.
	 */
	private String playlistEtag;
	/**
	 * One day as 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, the minimum gap between update
	 * imports.
	 */
	private static final float ONE_DAY_TOTAL_MILISECONDS = 86400000;

	public VideosImportBO getVideosImportBO() {
		return videosImportBO;
	}
	public void setServiceIsRunning(boolean serviceIsRunning) {
		this.serviceIsRunning.set(serviceIsRunning);
	}
	
	public void unregisterListener(VideosImportListener videosImportListener){
		myImportListeners.remove(videosImportListener);
	}
	
	public VideosListController(Context context) {
		myContext = context;
		storageBO = new StorageBO(myContext);
		videosImportBO = new VideosImportBO(context);
		videosWebPlaylist = context.getString(R.string.videos_funny_playlist);
	}
	
	/**
	 * Tries up to 11 times (loadTries 0 to 10) and sleeps 30 seconds after each null result, so it
	 * can block the loader thread for about five and a half minutes; if every try fails,
	 * playlistEtag stays null.
	 */
	private void waitUntilGetPlaylistEtagFromWeb() {
		int loadTries = 0;
		while(loadTries<=10) { //tenta carregar a playlist até 11 vezes...
			playlistEtag = videosImportBO.getPlaylistETag(videosWebPlaylist);
			if(playlistEtag==null) {
				try {
					Thread.sleep(30000); // espera 30 segundos antes de tentar de novo
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			loadTries+=1;
			if(playlistEtag!=null) break;
		}
	}
	
	/**
	 * Listeners are told only when the cache holds videos; an empty database gives no callback
	 * here.
	 */
	private void initializeVideosCache(){
		loadCachedVideos();
		if(!videosCache.isEmpty())
			for(VideosImportListener videosImportListener : myImportListeners) 
				videosImportListener.videosLoadedFromCache(videosCache);
	}
	
	/**
	 * Left empty: cache notifications are sent out by initializeVideosCache, not received here.
	 */
	@Override
	public void videosLoadedFromCache(LinkedBlockingQueue<Video> freshVideosList) {
	}

	public LinkedBlockingQueue<Video> getCachedVideos() {
		loadCachedVideos();
		return videosCache;
	}
	
	/**
	 * Synchronized so two loader threads cannot both see an empty queue and add the stored videos
	 * twice. Stored videos are sorted by playlist position and get their share text set to the
	 * short watch link, since textShare is not a database column.
	 */
	public synchronized void loadCachedVideos() {
		if(videosCache.isEmpty()) {
			List<Video> videos = storageBO.getVideosFromCache();
			sortVideosByPlalistPosition(videos);
			videosCache.addAll(videos);
			for(Video video : videosCache) 
				video.setTextShare(video.getSmallLink());
		}
	}
	
	public byte[] getVideoThumbnailFromDB(Video video) {
		return storageBO.getVideoThumbnail(video);
	}
	
	/**
	 * Videos flagged as removed are deleted, those with no database id (below zero, the default
	 * -1) are inserted, and the rest are updated and dropped from the in-memory queue.
	 */
	public void updateDBCachedVideos(LinkedBlockingQueue<Video> videos) {
		for (Video video : videos) {
			if(video.isRemovedFromYoutube()) storageBO.removeFromCache(video);
			else {
				if(video.getId()<0) storageBO.saveVideoOnCache(video);
				else {
					storageBO.updateVideoOnCache(video);
					videosCache.remove(video);
				}
			}
		}
	}
	
	public void updateCachedVideo(Video video){
		storageBO.updateVideoOnCache(video);
	}
	
	public boolean isNewVideo(Video video) {
		return storageBO.isNewVideo(video);
	}
	
	public void setVideoNewFlag(Video video, boolean value) {
		storageBO.setVideoNewFlag(video, value);
	}
	
	/**
	 * Sorts in place by ascending playlist position; positions 3, 0, 1 come out as 0, 1, 3.
	 */
	public static void sortVideosByPlalistPosition(List<Video> videos) {
		Collections.sort(videos, new Comparator<Video>() {
			public int compare(Video video1, Video video2) {
				return (Integer.valueOf(video1.getPlaylistPosition())).compareTo(video2.getPlaylistPosition());
			}
		});
	}
	/**
	 * Returns at once; the cache is read on a new thread, and listener callbacks arrive on that
	 * thread.
	 */
	public void loadVideosFromCache(final VideosImportListener videosImportListener) {
		myImportListeners.add(videosImportListener);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initializeVideosCache();
			}
		}).start();
	}
	
	public void loadVideosFromCachePlusNet(final VideosImportListener videosImportListener) {
		myImportListeners.add(videosImportListener);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initializeVideosCache();
				// If the flag is already true, this thread stops after the cache step.
				if(serviceIsRunning.compareAndSet(false, true)) { // verifica se o serviço já está rodando
					if(videosCache.isEmpty()) {
						// The fresh import starts whether or not an etag was fetched.
						waitUntilGetPlaylistEtagFromWeb(); // o etag é salvo ao fim da importação
						startServiceForFreshImport();
					}
					else { // se o cache do banco não está vazio atualiza depois de um dia...
						float nowTimestamp = System.currentTimeMillis();
						float lastUpdateTimestamp = getUpdateVideoTimestamp();
						// Example: with a last update at 1,000 ms, an update is checked only once
						// now passes 86,401,000 ms.
						if((lastUpdateTimestamp+ONE_DAY_TOTAL_MILISECONDS)<nowTimestamp) { //testa se já está na hora de atualizar a base!
							waitUntilGetPlaylistEtagFromWeb();
							if(playlistEtag!=null && !playlistEtag.equals(storageBO.getSavedPlaylistEtag())){ //se o etag for nulo o erro de conexão!
								startServiceForUpdateImport();
							}							
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Starts the service in update mode for the playlist; this controller is set as the service's
	 * listener before the start, so results reach its callbacks.
	 */
	private void startServiceForUpdateImport(){
		Intent intent = new Intent(myContext.getApplicationContext(), VideosImportService.class);
		intent.putExtra(VideosImportService.EXTRA_VIDEOS_PLAYLIST, videosWebPlaylist);
		intent.putExtra(VideosImportService.EXTRA_UPDATE_IMPORT, true);
		VideosImportService.setVideosImportListener(this);
		myContext.startService(intent);
	}
	
	/**
	 * A fresh import asks for 20 videos per result and sets no update flag.
	 */
	private void startServiceForFreshImport(){
		Intent intent = new Intent(myContext.getApplicationContext(), VideosImportService.class);
		intent.putExtra(VideosImportService.EXTRA_MAX_VIDEOS_PER_RESULT, 20);
		intent.putExtra(VideosImportService.EXTRA_VIDEOS_PLAYLIST, videosWebPlaylist);
		VideosImportService.setVideosImportListener(this);
		myContext.startService(intent);
	}
	
	/**
	 * Called for each block of a fresh import. Videos already in the queue, matched by videoId
	 * through Video.equals, are skipped. Storing the etag only with the last block means an import
	 * stopped midway does not count as complete.
	 */
	@Override
	public void videosBlockLoadedFromWeb(LinkedBlockingQueue<Video> videos, boolean lastLoad) {
		for (Video video : videos) 
			if(!videosCache.contains(video)) videosCache.add(video); //não adicionar videos já carregados no serviço em convoluções anteriores
		storageBO.saveVideosOnCache(videos); //carrega novos videos nessa convolução e salvará
		if(lastLoad) storageBO.savePlaylistEtag(playlistEtag); //seta o novo etag com o identificador atualizado somente após o salvamento
		for(VideosImportListener videosImportListener : myImportListeners) 
			videosImportListener.videosBlockLoadedFromWeb(videos, lastLoad);
	}
	
	public float getNewVideoTimestamp(){
		return storageBO.getNewVideoTimestamp();
	}
	
	public float getUpdateVideoTimestamp() {
		return storageBO.getUpdateVideoTimestamp();
	}
	
	/**
	 * Writes the update to the database, then clears and reloads the queue from storage so
	 * listeners get the whole sorted cache rather than only the changed videos; the etag is saved
	 * last.
	 */
	@Override
	public void videosUpdatedFromWeb(LinkedBlockingQueue<Video> freshVideosList) {
		updateDBCachedVideos(freshVideosList);
		videosCache.clear();
		loadCachedVideos();
		for(VideosImportListener videosImportListener : myImportListeners) 
			videosImportListener.videosUpdatedFromWeb(videosCache);
		storageBO.savePlaylistEtag(playlistEtag);
	}
	
}
