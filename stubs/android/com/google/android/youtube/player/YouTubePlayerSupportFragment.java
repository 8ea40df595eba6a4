// Stand-in for the YouTube Android Player API (not served by any registry): a fragment whose
// player shows the loaded video's id and plays nothing. A played video starts and ends at once,
// as a zero-length video would. Initialization succeeds once the fragment has started, after a
// short delay, as the real player first connects to the YouTube service.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    public static final long CONNECTION_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubePlayer.OnInitializedListener pendingListener;
    private TextView screen;
    private boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        return screen;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (started) {
            connect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        connect();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    private void connect() {
        final YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, new Player(), false);
                }
            }
        }, CONNECTION_MILLIS);
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void loadVideo(String videoId) {
            screen.setText(videoId);
            if (listener != null) {
                listener.onLoading();
                listener.onLoaded(videoId);
            }
        }

        @Override
        public void play() {
            if (listener != null) {
                listener.onVideoStarted();
                listener.onVideoEnded();
            }
        }

        @Override
        public void pause() {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
