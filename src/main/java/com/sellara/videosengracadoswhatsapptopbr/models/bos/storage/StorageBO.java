/*
 * Persistence layer over three SharedPreferences files and the ORMLite video table. The import
 * preferences hold the playlist etag. The new-flags preferences hold one boolean per videoId plus
 * the last import and last change timestamps. The revenue preferences hold the interstitial
 * trigger count used by RevenueBO. Cache writes stamp the relevant timestamp before the database
 * call. Every database method catches its exceptions and returns 0, null or an empty list instead.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class StorageBO {
    /**
     * Public because DatabaseHelper writes migrated flags into the same preferences file.
     */
    public static final String VIDEOS_NEW_FLAGS_PREFS_NAME = "VIDEOS_NEW_FLAGS_PREFS_NAME";
    private static final String VIDEOS_IMPORT_PREFS_NAME = "VIDEOS_IMPORT_PREFS_NAME";
    private static final String REVENUE_PREFS_NAME = "REVENUE_PREFS_NAME";
    private static final String VIDEOS_NEW_FLAGS_TIMESTAMP = "VIDEOS_NEW_FLAGS_TIMESTAMP";
    private static final String VIDEOS_UPDATE_TIMESTAMP = "VIDEOS_UPDATE_TIMESTAMP";
    private static final String INTERSTITIAL_TRIGGER_COUNT_TAG = "INTERSTITIAL_TRIGGER_COUNT";
    private static final String VIDEOS_IMPORT_PLAYLIST_ETAG = "VIDEOS_IMPORT_PLAYLIST_ETAG";
    private SharedPreferences videosImportPreferences = null;
    private SharedPreferences videosNewFlagsPreferences = null;
    private SharedPreferences revenuePreferences = null;
    private DatabaseHelper databaseHelper = null;

    public StorageBO(Context context) {
        videosImportPreferences = context.getSharedPreferences(VIDEOS_IMPORT_PREFS_NAME, Context.MODE_PRIVATE);
        videosNewFlagsPreferences = context.getSharedPreferences(VIDEOS_NEW_FLAGS_PREFS_NAME, Context.MODE_PRIVATE);
        revenuePreferences = context.getSharedPreferences(REVENUE_PREFS_NAME, Context.MODE_PRIVATE);
        if(databaseHelper == null){
            // OpenHelperManager hands back a shared, reference-counted DatabaseHelper instead of a
            // new one per StorageBO.
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    public void savePlaylistEtag(String eTag){
        SharedPreferences.Editor editor = videosImportPreferences.edit();
        editor.putString(VIDEOS_IMPORT_PLAYLIST_ETAG, eTag);
        editor.commit();
    }

    public String getSavedPlaylistEtag(){
        // Returns null when no etag has been saved yet.
        return videosImportPreferences.getString(VIDEOS_IMPORT_PLAYLIST_ETAG, null);
    }

    /**
     * An import also counts as a change, so both the new-video and the update timestamps get the
     * same value.
     */
    public void saveImportTimestamp(float timestamp){
        SharedPreferences.Editor editor = videosNewFlagsPreferences.edit();
        editor.putFloat(VIDEOS_NEW_FLAGS_TIMESTAMP, timestamp);
        editor.commit();
        saveUpdateTimestamp(timestamp);
    }

    public void saveUpdateTimestamp(float timestamp){
        SharedPreferences.Editor editor = videosNewFlagsPreferences.edit();
        editor.putFloat(VIDEOS_UPDATE_TIMESTAMP, timestamp);
        editor.commit();
    }

    public float getNewVideoTimestamp(){
        // Returns 0 when nothing was ever imported.
        return videosNewFlagsPreferences.getFloat(VIDEOS_NEW_FLAGS_TIMESTAMP, 0);
    }

    public float getUpdateVideoTimestamp(){
        return videosNewFlagsPreferences.getFloat(VIDEOS_UPDATE_TIMESTAMP, 0);
    }

    /**
     * Iterating does not remove items from the queue. The import timestamp is rewritten before
     * each insert, and failed inserts are silently skipped, so the result counts only created
     * rows. Example: for 3 queued videos where one insert throws, the result is 2.
     */
    public int saveVideosOnCache(LinkedBlockingQueue<Video> videosToCache){
        int importedVideos = 0;
        for (Video videoToAdd : videosToCache) {
            try {
                saveImportTimestamp(System.currentTimeMillis());
                importedVideos += databaseHelper.getVideoDao().create(videoToAdd);
            }catch (Exception e){
            }
        }
        return importedVideos;
    }

    /**
     * Matches the row by id and rewrites only these five columns, leaving all others untouched.
     * The update timestamp is saved before the update runs. Returns the number of rows changed,
     * which is 0 when no id matches or an error occurs.
     */
    public int updateVideoOnCache(Video updatedVideo){
        int updatedVideos = 0;
        try {
            UpdateBuilder<Video, Integer> updateBuilder = databaseHelper.getVideoDao().updateBuilder();

            updateBuilder.updateColumnValue("playlistPosition",
                    updatedVideo.getPlaylistPosition());

            updateBuilder.updateColumnValue("title",
                    updatedVideo.getTitle());

            updateBuilder.updateColumnValue("note",
                    updatedVideo.getNote());

            updateBuilder.updateColumnValue("thumbnailURL",
                    updatedVideo.getThumbnailURL());

            updateBuilder.updateColumnValue("etag",
                    updatedVideo.getEtag());

            updateBuilder.where().eq("id",
                    updatedVideo.getId());

            saveUpdateTimestamp(System.currentTimeMillis());

            updatedVideos = updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updatedVideos;
    }

    /**
     * Only the columns in Video.selectableColumns are loaded, so other fields of the returned
     * objects are left unset. Returns an empty list on error.
     */
    public List<Video> getVideosFromCache(){
        List<Video> videosFromCache = new ArrayList<Video>();
        try{
            QueryBuilder<Video, Integer> queryBuilder = databaseHelper.getVideoDao().queryBuilder();
            queryBuilder.selectColumns(Video.selectableColumns);
            videosFromCache = queryBuilder.query();
        }catch (Exception e){
            e.printStackTrace();
        }
        return videosFromCache;
    }

    /**
     * Loads just the thumbnail column for this video's id. Returns null when there is no row or an
     * error occurs.
     */
    public byte[] getVideoThumbnail(Video video){
        byte[] thumbBytes = null;
        try{
            QueryBuilder<Video, Integer> queryBuilder = databaseHelper.getVideoDao().queryBuilder();
            queryBuilder.selectColumns("thumbnail");
            queryBuilder.where().eq("id", video.getId());
            List<Video> videosThumbnail = queryBuilder.query();
            if(!videosThumbnail.isEmpty())
                return videosThumbnail.get(0).getThumbnail();
        }catch (Exception e){
            e.printStackTrace();
        }
        return thumbBytes;
    }

    /**
     * Overwrites the counter outright; RevenueBO reads it and adds to it.
     */
    public void saveInterstitialTriggerCount(int count){
        SharedPreferences.Editor editor = revenuePreferences.edit();
        editor.putInt(INTERSTITIAL_TRIGGER_COUNT_TAG, count);
        editor.commit();
    }

    public int getInterstitialTriggerCount(){
        return revenuePreferences.getInt(INTERSTITIAL_TRIGGER_COUNT_TAG, 0);
    }

    public void setVideoNewFlag(Video video, boolean isNew){
        SharedPreferences.Editor editor = videosNewFlagsPreferences.edit();
        // The videoId itself is the preference key.
        editor.putBoolean(video.getVideoId(), isNew);
        editor.commit();
    }

    public boolean isNewVideo(Video video){
        // Defaults to true, so a video counts as new until a false flag is stored for it.
        return videosNewFlagsPreferences.getBoolean(video.getVideoId(), true);
    }

    /**
     * The ORMLite delete matches on the object's id. The update timestamp is stamped even if the
     * delete then fails.
     */
    public int removeFromCache(Video videoToRemove){
        int results = 0;
        try {
            saveUpdateTimestamp(System.currentTimeMillis());
            results = databaseHelper.getVideoDao().delete(videoToRemove);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Single-row insert that stamps both timestamps through saveImportTimestamp. Returns 1 on
     * success and 0 on failure.
     */
    public int saveVideoOnCache(Video updatedVideo) {
        int importedVideos = 0;
        try {
            saveImportTimestamp(System.currentTimeMillis());
            importedVideos = databaseHelper.getVideoDao().create(updatedVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return importedVideos;
    }
}
