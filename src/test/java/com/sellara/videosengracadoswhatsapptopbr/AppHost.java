package com.sellara.videosengracadoswhatsapptopbr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import br.com.sellara.standardlibrary.models.analytics.Analytics;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.revenue.RevenueBO;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import youtubestub.YouTubeDataApiServer;

/**
 * The part of Android and the phone that Robolectric leaves to the test: Play Services on the
 * device, the YouTube Data API (its stand-in on loopback), started services that run, and the
 * main looper that turns while the app's threads work. Tests using it are @LazyApplication(ON),
 * so that the device is ready before the application starts.
 */
public class AppHost extends ExternalResource {
    private static final long TIMEOUT_MILLIS = 30000;

    public static final String PLAYLIST = "funny-videos-playlist-id-placeholder";

    private final List<Service> services = new ArrayList<Service>();
    private YouTubeDataApiServer youTube;
    private File playlist;

    /**
     * A new host is a new process: the statics that one run of the app leaves behind go, as the
     * sandbox keeps them from test to test.
     */
    public AppHost() {
        OpenHelperManager.setHelper(null);
        ReflectionHelpers.setStaticField(Analytics.class, "tracker", null);
        ReflectionHelpers.setStaticField(RevenueBO.class, "isBlockedTime", false);
    }

    /** Writes the app's playlist, one {videoId, title, note} a video, into a new data file. */
    public static File writePlaylist(File file, String[]... videos) throws IOException {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < videos.length; i++) {
            items.append(i == 0 ? "" : ",").append(String.format(
                    "{\"videoId\": \"%s\", \"title\": \"%s\", \"note\": \"%s\", \"thumbnail\": \"thumb%d.png\"}",
                    videos[i][0], videos[i][1], videos[i].length > 2 ? videos[i][2] : "", i % 5 + 1));
        }
        Files.write(file.toPath(), ("{\"playlists\": {\"" + PLAYLIST + "\": [" + items + "]}}").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** count videos, v01 "Video 1" onwards. */
    public static String[][] videos(int count) {
        String[][] videos = new String[count][];
        for (int i = 0; i < count; i++) {
            videos[i] = new String[] {String.format("v%02d", i + 1), "Video " + (i + 1)};
        }
        return videos;
    }

    /** Serves a new playlist data file with these videos as the YouTube Data API. */
    public AppHost serveYouTube(String[]... videos) throws IOException {
        playlist = File.createTempFile("playlists", ".json");
        playlist.deleteOnExit();
        return serveYouTube(writePlaylist(playlist, videos));
    }

    /** The data file that serveYouTube(videos) serves. */
    public File playlist() {
        return playlist;
    }

    /** Serves dataFile as the YouTube Data API and points the app's client at it. */
    public AppHost serveYouTube(File dataFile) throws IOException {
        youTube = new YouTubeDataApiServer(dataFile);
        System.setProperty("youtube.api.rootUrl", youTube.getRootUrl());
        return this;
    }

    /** Installs a current Play Services package on the device, as a phone has it. */
    public AppHost installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        playServices.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        // The application is not made yet, so the package goes in through the system context.
        Context system = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getSystemContext");
        shadowOf(system.getPackageManager()).installPackage(playServices);
        return this;
    }

    /** Starts the application: VideosFunnyShareApplication.onCreate runs here. */
    public VideosFunnyShareApplication startApp() {
        return (VideosFunnyShareApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the screen that the launcher intent names, with the given extras. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> launch(Intent extras) throws ClassNotFoundException {
        Application app = startApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Launches the list on a phone with Play Services and waits until it shows all the videos. */
    public ActivityController<VideosListActivity> launchList(int videos) throws ClassNotFoundException {
        final ActivityController<VideosListActivity> list = installPlayServices().launch(new Intent());
        runUntil("the list", () -> ((GridView) list.get().findViewById(R.id.videos_grid)).getAdapter().getCount() == videos);
        return list;
    }

    /**
     * Turns the main looper and runs the services the app starts, until the condition holds and
     * neither a started service nor another thread of the app is still at work.
     */
    public void runUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (!busy() && condition.getAsBoolean()) {
                // What the app's threads posted before they ended runs now.
                shadowOf(Looper.getMainLooper()).idle();
                if (!busy() && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean busy() {
        return servicesAtWork() || appThreadsAtWork() || shadowOf(startApp()).peekNextStartedService() != null;
    }

    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(startApp()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get();
                services.add(service);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public List<Service> startedServices() {
        return services;
    }

    private static boolean appThreadsAtWork() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.sellara.") || frame.getClassName().startsWith("br.com.sellara.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean servicesAtWork() {
        for (Service service : services) {
            if (!shadowOf(service).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    /** The analytics hits the tracker logged, oldest first. */
    public static List<String> analyticsHits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.LOG_TAG)) {
            hits.add(item.msg);
        }
        return hits;
    }

    public static String lastAnalyticsHit() {
        List<String> hits = analyticsHits();
        return hits.get(hits.size() - 1);
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (youTube != null) {
            youTube.stop();
        }
    }
}
