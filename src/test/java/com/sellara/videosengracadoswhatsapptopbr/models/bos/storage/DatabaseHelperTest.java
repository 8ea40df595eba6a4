/*
 * Writes a version-2 database file by hand, with a video table that holds isNew flags, and then
 * opens it through StorageBO. The test then checks the result: the video cache is empty, the old
 * played flags are still reported by isNewVideo, and saving a new video, including its note,
 * works.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DatabaseHelperTest {

    @Test
    public void upgradeMovesPlayedFlagsToPreferencesAndRecreatesTheTable() {
        VideosFunnyShareApplication app = new AppHost().startApp();
        File path = app.getDatabasePath("videosFunnyShare.db");
        // A fresh sandbox may not have the databases directory yet, and SQLite does not create
        // missing parent directories.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE video (id INTEGER PRIMARY KEY, videoId TEXT, title TEXT, isNew INTEGER)");
        // One row is marked played (isNew 0) and one is marked unseen (isNew 1), so both results
        // of isNewVideo can be checked.
        old.execSQL("INSERT INTO video (videoId, title, isNew) VALUES ('played', 'Played', 0), ('unseen', 'Unseen', 1)");
        // The schema version is written into the file, where the helper compares it with its own
        // version when the file is opened.
        old.setVersion(2);
        old.close();

        StorageBO storage = new StorageBO(app);
        // The cache reads empty even though the old table held two rows.
        assertTrue(storage.getVideosFromCache().isEmpty());

        // The results follow the old rows' flags: "played" is not new and "unseen" is new.
        assertFalse(storage.isNewVideo(new Video("Played", null, "played", 0, null, "e1")));
        assertTrue(storage.isNewVideo(new Video("Unseen", null, "unseen", 1, null, "e2")));
        // Saving reports 1 row written, and the note reads back, so the table in use has a note
        // column.
        assertEquals(1, storage.saveVideoOnCache(new Video("New", "note", "new", 0, "url", "e3")));
        assertEquals("note", storage.getVideosFromCache().get(0).getNote());
    }
}
