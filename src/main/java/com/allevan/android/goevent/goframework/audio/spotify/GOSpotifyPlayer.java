/*
 * Plays tracks through the Spotify Android SDK behind the GOAbstractAudioPlayer interface, and
 * reports each state change to the service through notifyService with the current item's session
 * id. The first play call only builds the SDK player, through initPlayer and PlayerInitObserver.
 * Playback starts when onLoggedIn calls play again, which then finds a player and no lastTrack and
 * starts the URI. Later play calls with the same track toggle pause and resume, and a different
 * track replaces the current one. ProgressHandler polls the playback position while spotifyPlayer
 * is set, and release logs out so that onLoggedOut can tear the player down.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.PlaybackState;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class GOSpotifyPlayer extends GOAbstractAudioPlayer
        implements Player.NotificationCallback, ConnectionStateCallback, Player.OperationCallback {

    /**
     * Delay between progress ticks posted by ProgressHandler, one Time.GD_SECOND.
     */
    static final long progressIntervalMs = Time.GD_SECOND * 1L;
    private Context context;
    /**
     * Cached SDK state, refreshed on each playback event; it is null before the first event and
     * after logout.
     */
    private PlaybackState playbackState;
    /**
     * Track last passed to playUri; play compares against it to choose between toggling and
     * starting a new track.
     */
    private GOAudioTrackItem lastTrack;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the player must be
     * created on a thread that has one.
     */
    private Handler progressHandler = new ProgressHandler(this);
    /**
     * Package-visible so PlayerInitObserver can set it and ProgressHandler can read it; null means
     * play must build the player first.
     */
    SpotifyPlayer spotifyPlayer;

    public GOSpotifyPlayer(){
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        release();
    }

    @Override
    public boolean isHandlingPause() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // Reads the cached state rather than querying the SDK, so the result only changes when a
        // playback event or logout updates it.
        return playbackState != null && playbackState.isPlaying;
    }

    @Override
    public void onError(com.spotify.sdk.android.player.Error error) {
        notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void onLoggedIn() {
        // Starts the pending item once the SDK session is ready; this second play call takes the
        // branch with an existing player, and failures are logged and reported instead of being
        // thrown into the SDK callback.
        try {
            play(this.context, this.mCurrentItem);
        } catch (Exception e) {
            Log.e(GOSpotifyPlayer.class.getSimpleName(), "Playback after login failed", e);
            if (mCurrentItem != null) {
                notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
            }
        }
    }

    @Override
    public void onLoggedOut() {
        // Pauses before shutting down, then destroys the SDK player and clears the fields so the
        // next play goes through initPlayer again.
        this.spotifyPlayer.pause(this);
        this.spotifyPlayer.shutdown();
        Spotify.destroyPlayer(this);
        this.spotifyPlayer = null;
        this.lastTrack = null;
        this.playbackState = null;
    }

    @Override
    public void onLoginFailed(int i) {
        notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void onTemporaryError() {
        notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void onConnectionMessage(String s) {

    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        // State is refreshed for every event before the switch, so isPlaying stays current even
        // for events that are not forwarded.
        playbackState = spotifyPlayer.getPlaybackState();
        // Only delivery-done, play and lost-permission are forwarded, and lost permission is
        // reported as idle.
        switch (playerEvent) {
            case kSpPlaybackNotifyAudioDeliveryDone:
                notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK, mCurrentItem.getSessionId());
                break;
            case kSpPlaybackNotifyPlay:
                notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, mCurrentItem.getSessionId());
                break;
            case kSpPlaybackNotifyLostPermission:
                notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
                break;
        }
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
        notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void pause() {
        // Does nothing before the player exists.
        if (this.spotifyPlayer != null) {
            this.spotifyPlayer.pause(this);
            notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
        }
    }

    @Override
    public void play(Context context, GOAudioTrackItem audio) throws Exception {
        // Without a player the track is not played here; onLoggedIn repeats the call once setup is
        // done.
        if (this.spotifyPlayer == null) {
            initPlayer(context, audio);
        } else {
            // The same track again acts as a play/pause toggle; for example, a second play call on
            // a playing track pauses it.
            if (this.lastTrack != null && audio.equals(this.lastTrack)) {
                if (!this.spotifyPlayer.getPlaybackState().isPlaying) {
                    resume();
                } else {
                    pause();
                }
                // Progress ticks are restarted in both branches, even after pausing.
                scheduleProgressUpdate();
            } else {
                this.lastTrack = audio;
                // Starts the URI at index 0 and position 0 ms.
                this.spotifyPlayer.playUri(this, audio.getTrackUrl(), 0, 0);
                scheduleProgressUpdate();
            }
        }
    }

    @Override
    public void release() {
        // Only logs out once the SDK has playback state; the teardown itself runs in onLoggedOut.
        if (this.spotifyPlayer != null && this.spotifyPlayer.getPlaybackState() != null) {
            notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
            this.spotifyPlayer.logout();
        }
    }

    @Override
    public void resume() {
        this.spotifyPlayer.resume(this);
        notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, mCurrentItem.getSessionId());
    }

    private void scheduleProgressUpdate() {
        // Removing any pending 291 message first keeps a single tick chain, so repeated play calls
        // do not multiply the update rate.
        this.progressHandler.removeMessages(291);
        this.progressHandler.sendEmptyMessage(291);
    }

    private void initPlayer(Context context, final GOAudioTrackItem audio) {
        // Kept for the play call that onLoggedIn makes.
        this.context = context;
        if (this.spotifyPlayer != null) {
            Spotify.destroyPlayer(this);
            this.spotifyPlayer = null;
        }
        final SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);
        // An empty token is used when nothing is stored under the key that TokenSwapTask writes.
        String accessToken = prefs.getString(GOUtils.getSpotifyAccessToken(), "");

        Config config = new Config(context, accessToken, "YOUR_SPOTIFY_CLIENT_ID");
        // Initialisation is asynchronous; PlayerInitObserver sets connectivity and registers the
        // callbacks once the SDK reports that it is ready.
        this.spotifyPlayer = Spotify.getPlayer(config, this, new PlayerInitObserver(this, context, audio));
    }

    final Connectivity getConnectivity(Context context) {
        // Maps the active network's type to the SDK connectivity value, and falls back to OFFLINE
        // when there is no network or it is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return Connectivity.fromNetworkType(activeNetwork.getType());
        }
        return Connectivity.OFFLINE;
    }

    @Override
    public void onSuccess() {}

    }
