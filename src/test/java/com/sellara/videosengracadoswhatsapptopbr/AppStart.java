/*
 * Builds its AppHost by hand instead of as a @Rule, so stopping the server is left to the finally
 * block. Each launch waits for a non-empty grid, prints the titles and renders the decor view to a
 * PNG. A detected edit tears the first screen down, back-dates the stored update time and repeats
 * the launch.
 */
package com.sellara.videosengracadoswhatsapptopbr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import youtubestub.YouTubeDataApiServer;

/**
 * Starts the app under Robolectric as the launcher would, with the YouTube Data API stand-in as
 * the web, prints the titles the grid shows and writes target/screen-1.png. With
 * -Dstart.waitForEdit=SECONDS it then waits that long for stubs/youtube-data-api/playlists.json to
 * be edited, makes the last update a day old and launches the screen again (target/screen-2.png).
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File data = YouTubeDataApiServer.PLAYLIST_DATA;
        // Play Services are installed before anything touches the lazily created application.
        AppHost host = new AppHost().serveYouTube(data).installPlayServices();
        try {
            ActivityController<VideosListActivity> screen = launchAndShow(host, 1);

            // Long.getLong returns 0 when the property is absent, so by default the loop below
            // ends at once. For example, a value of 60 allows up to 60000 ms.
            long waitMillis = Long.getLong("start.waitForEdit", 0) * 1000;
            long edited = data.lastModified();
            System.out.println("Waiting " + waitMillis / 1000 + " s for an edit of " + data.getAbsolutePath());
            // Polls every 200 ms until the deadline passes or the file's modified time changes
            // from the value read before the loop.
            for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end && data.lastModified() == edited; ) {
                Thread.sleep(200);
            }
            if (data.lastModified() != edited) {
                // The first screen is destroyed so that the second launch builds a fresh activity.
                screen.pause().stop().destroy();
                StorageBO storage = new StorageBO(host.startApp());
                // Subtracting 25 hours, which is 90,000,000 ms, moves the stored update time more
                // than a day into the past.
                storage.saveUpdateTimestamp(storage.getUpdateVideoTimestamp() - 25 * 60 * 60 * 1000L);
                System.out.println("A day later:");
                launchAndShow(host, 2);
            }
        } finally {
            host.stop();
        }
    }

    private ActivityController<VideosListActivity> launchAndShow(AppHost host, int run) throws Exception {
        ActivityController<VideosListActivity> screen = host.launch(new Intent());
        GridView grid = (GridView) screen.get().findViewById(R.id.videos_grid);
        // The wait is for at least one item rather than a fixed count, because the data file may
        // have been edited.
        host.runUntil("the list", () -> grid.getAdapter().getCount() > 0);

        ListAdapter adapter = grid.getAdapter();
        System.out.println("The grid shows " + adapter.getCount() + " videos:");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item view is built fresh, with a null convertView, only to read its title.
            View item = adapter.getView(i, null, grid);
            System.out.println("  " + ((TextView) item.findViewById(R.id.video_title)).getText());
        }

        View root = screen.get().getWindow().getDecorView();
        // The decor view already has its size after setup, and the class's NATIVE graphics mode
        // lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + run + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        return screen;
    }
}
