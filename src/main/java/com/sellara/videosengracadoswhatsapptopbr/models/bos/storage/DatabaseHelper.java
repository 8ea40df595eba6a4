/*
 * ORMLite helper for the video table, configured from R.raw.ormlite_config. A fresh database gets
 * the Video table created. On any version change, the flags of videos already seen are first
 * copied from the old table into the StorageBO new-flags preferences. The table is then dropped
 * and recreated, so cached rows are lost but seen-state survives. The two DAOs are created lazily
 * and cached until close.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "videosFunnyShare.db";
    /**
     * Raising this makes onUpgrade run, which wipes the video table after migrating flags.
     */
    private static final int DATABASE_VERSION = 3;
    private Dao<Video, Integer> videoDao = null;
    private RuntimeExceptionDao<Video, Integer> videoRuntimeDao = null;
    private Context myContext = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Video.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // onCreate cannot throw checked exceptions, so the SQLException is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // Must run before dropTable, because it reads isNew from the old video table, whose
            // rows are gone afterwards.
            migrateNewFlagFromDB2Preferences(db);
            // The true flag ignores errors, so a missing table does not abort the upgrade.
            TableUtils.dropTable(connectionSource, Video.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies each row with isNew = 0 into the new-flags preferences as videoId -> false. A failure
     * here, such as a missing column, is only printed, so the upgrade continues with nothing
     * migrated. Videos not copied read as new again, since isNewVideo defaults to true.
     */
    private void migrateNewFlagFromDB2Preferences(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("video", new String[] { "isNew", "videoId" },
                    "isNew = 0", null, null, null, null);
            SharedPreferences.Editor editor = myContext.getSharedPreferences(StorageBO.VIDEOS_NEW_FLAGS_PREFS_NAME, Context.MODE_PRIVATE).edit();
            // An empty result writes and commits nothing.
            if(cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    editor.putBoolean(cursor.getString(cursor.getColumnIndex("videoId")), false);
                } while (cursor.moveToNext());
                editor.commit();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checked-exception DAO, created on the first call and then reused.
     */
    public Dao<Video, Integer> getDao() throws SQLException {
        if (videoDao == null) {
            videoDao = getDao(Video.class);
        }
        return videoDao;
    }

    /**
     * Same table, but SQLExceptions come out as RuntimeExceptions. StorageBO uses this one.
     */
    public RuntimeExceptionDao<Video, Integer> getVideoDao() {
        if (videoRuntimeDao == null) {
            videoRuntimeDao = getRuntimeExceptionDao(Video.class);
        }
        return videoRuntimeDao;
    }

    @Override
    public void close() {
        // The cached DAOs are cleared after closing, so later calls fetch new ones from the
        // helper.
        super.close();
        videoDao = null;
        videoRuntimeDao = null;
    }
}
