// Stand-in for the Spotify Android player SDK (not served from Maven Central; it needs Spotify's
// sign-in and streaming service): plays no audio but keeps its playback state (the track, playing or paused, the
// position, which runs on the clock while playing) and tells its callbacks on the main thread.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    /** The sign-in error code given when no test session matches the access token. */
    private static final int LOGIN_FAILED = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NotificationCallback> notificationCallbacks = new ArrayList<>();
    private final List<ConnectionStateCallback> connectionStateCallbacks = new ArrayList<>();
    private final Config config;
    private Connectivity connectivity = Connectivity.OFFLINE;
    private String uri;
    private boolean playing;
    private long positionMs;
    private long playingSince;
    private boolean shutDown;

    SpotifyPlayer(Config config, final InitializationObserver observer) {
        this.config = config;
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(SpotifyPlayer.this);
                // Sign-in runs once, after onInitialized, and reaches only the connection
                // callbacks added by then; the real player signs in with the Config token through
                // Spotify's service.
                logIn();
            }
        });
    }

    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        // The stub only stores this value and nothing here reads it, whereas the real player uses
        // it to know whether it may go online.
        this.connectivity = connectivity;
        succeed(callback);
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionStateCallbacks.add(callback);
    }

    /** Starts uri at positionMs; index is the track's index within a playlist uri. */
    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        // The stub ignores index and keeps only the uri, whereas the real player starts the track
        // at that index of the playlist.
        this.uri = uri;
        this.positionMs = positionMs;
        startClock();
        succeed(callback);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    public void pause(OperationCallback callback) {
        stopClock();
        succeed(callback);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
    }

    public void resume(OperationCallback callback) {
        startClock();
        succeed(callback);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    /** Null until a track has been started. */
    public PlaybackState getPlaybackState() {
        if (uri == null) {
            return null;
        }
        long position = playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
        return new PlaybackState(playing, position);
    }

    public void logout() {
        stopClock();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionStateCallback callback : new ArrayList<>(connectionStateCallbacks)) {
                    callback.onLoggedOut();
                }
            }
        });
    }

    public void shutdown() {
        stopClock();
        shutDown = true;
        handler.removeCallbacksAndMessages(null);
        notificationCallbacks.clear();
        connectionStateCallbacks.clear();
    }

    private void logIn() {
        final String token = Spotify.testAccessToken;
        final boolean loggedIn = token != null && token.equals(config.oauthToken);
        for (ConnectionStateCallback callback : new ArrayList<>(connectionStateCallbacks)) {
            if (loggedIn) {
                callback.onLoggedIn();
            } else {
                callback.onLoginFailed(LOGIN_FAILED);
            }
        }
    }

    private void startClock() {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    private void stopClock() {
        if (playing) {
            positionMs += SystemClock.uptimeMillis() - playingSince;
            playing = false;
        }
    }

    private void succeed(final OperationCallback callback) {
        if (callback != null && !shutDown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    private void notifyEvent(final PlayerEvent event) {
        if (shutDown) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NotificationCallback callback : new ArrayList<>(notificationCallbacks)) {
                    callback.onPlaybackEvent(event);
                }
            }
        });
    }
}
