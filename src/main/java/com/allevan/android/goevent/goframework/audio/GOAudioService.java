package com.allevan.android.goevent.goframework.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.android.GONativePlayer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyPlayer;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Plays a queue of tracks, one after the other, through the player their type needs (Spotify or
 * the native MediaPlayer). It holds the audio focus while playing, shows the current track in a
 * foreground notification, and tells every screen of each status and of the progress through
 * global broadcasts (ACTION_PLAYBACK_STATE_CHANGED / ACTION_PLAYBACK_PROGRESS). GOAudioManager
 * binds it and reaches it through GOAudioManager.audioService.
 */
public class GOAudioService extends Service implements GOAudioPlayerListener {

    static final String LOG_TAG = "GOAudioService";

    static final int NOTIFICATION_ID = 4269415;

    /**
     * The Deezer popup comes once, after 30 seconds of listening to Deezer.
     */
    private static final long DEEZER_POPUP_DELAY = 30 * Time.GD_SECOND;

    GOAudioTrackItem currentItem;
    NotificationCompat.Builder notificationBuilder;
    NotificationManagerCompat notificationManager;

    private final IBinder binder = new Binder();
    private final ArrayList<GOAudioTrackItem> items = new ArrayList<>();
    private int position;
    private int status = GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
    private GOAbstractAudioPlayer player;
    /**
     * True while the player is paused by togglePlayStop, so that the next toggle resumes it.
     */
    private boolean paused;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    private Timer popupTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener(this);
        GOAudioManager.audioService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        releaseAudioFocus();
        if (GOAudioManager.audioService == this) {
            GOAudioManager.audioService = null;
        }
        super.onDestroy();
    }

    public void playItem(GOAudioTrackItem item, boolean autoPlay) {
        ArrayList<GOAudioTrackItem> queue = new ArrayList<>();
        queue.add(item);
        playItems(queue, 0, autoPlay);
    }

    /**
     * Replaces the queue and starts it at position (when autoPlay).
     */
    public void playItems(ArrayList<GOAudioTrackItem> queue, int position, boolean autoPlay) {
        cancelPopup();
        items.clear();
        items.addAll(queue);
        playItemAt(position, autoPlay);
        if (autoPlay) {
            scheduleDeezerPopup();
        }
    }

    public GOAudioTrackItem getCurrentItem() {
        return currentItem;
    }

    /**
     * One of GOAudioConstants.AudioStatus.
     */
    public int getPlayerStatus() {
        return status;
    }

    /**
     * Index of the current item in the queue.
     */
    public int getPosition() {
        return position;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isHandlingPause() {
        return player != null && player.isHandlingPause();
    }

    /**
     * Pauses (or stops, for a player that cannot pause) what plays, and plays again what does not.
     */
    public void togglePlayStop() {
        if (currentItem == null) {
            return;
        }
        if (player != null && player.isPlaying()) {
            if (player.isHandlingPause()) {
                player.pause();
                paused = true;
                stopForeground(false);
            } else {
                stop();
            }
        } else if (paused) {
            paused = false;
            player.resume();
        } else {
            start();
        }
    }

    public void stop() {
        releasePlayer();
        releaseAudioFocus();
    }

    /**
     * Forgets the queue; what plays keeps playing until stopped.
     */
    public void clear() {
        items.clear();
        position = 0;
        currentItem = null;
    }

    @Override
    public void onGCAudioPlayerAudioStateChanged(int status, int sessionId, Bundle extras) {
        if (status == GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS) {
            sendPlaybackBroadcast(GOAudioConstants.ACTION_PLAYBACK_PROGRESS, extras.getInt(GOAudioConstants.ARGS_PROGRESS), sessionId, extras);
            return;
        }
        if (status == GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK) {
            if (position + 1 < items.size()) {
                playItemAt(position + 1, true);
            } else {
                // The player tells the idle status when released.
                stop();
            }
            return;
        }
        this.status = status;
        sendPlaybackBroadcast(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED, status, sessionId, extras);
        if (status == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING && currentItem != null) {
            showNotification();
        }
    }

    /**
     * Replaces the player by a new one for this item: Spotify items play through the Spotify
     * player, every other item through the native player (which pauses unless the item is live).
     */
    void createPlayerFor(GOAudioTrackItem item) {
        if (player != null) {
            player.release();
        }
        if (item.getAudioType() == GOAudioConstants.AudioType.AudioTypeSpotify) {
            player = new GOSpotifyPlayer();
        } else {
            player = new GONativePlayer(!item.isLiveItem());
        }
        player.setListener(this);
        player.setCurrentItem(item);
        paused = false;
    }

    /**
     * Plays the current item. A Spotify item first needs a valid token: it is refreshed if it can
     * be (SpotifyTokenSwapListener then starts again), otherwise the error asks for a login.
     */
    void startPlayback() throws Exception {
        if (currentItem.getAudioType() == GOAudioConstants.AudioType.AudioTypeSpotify && !GOSpotify.isTokenValid(this)) {
            SpotifyTokenSwapListener listener = new SpotifyTokenSwapListener(this);
            if (GOSpotify.canRefreshToken(this)) {
                GOSpotify.refreshToken(this, listener);
            } else {
                listener.onFailure();
            }
            return;
        }
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, currentItem.getSessionId(), Bundle.EMPTY);
            return;
        }
        paused = false;
        player.play(this, currentItem);
    }

    /**
     * Stops the player (it can play again later) and takes the notification down.
     */
    void releasePlayer() {
        if (player != null) {
            player.release();
        }
        paused = false;
        cancelPopup();
        stopForeground(true);
    }

    void releaseAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void playItemAt(int position, boolean autoPlay) {
        this.position = position;
        currentItem = items.get(position);
        createPlayerFor(currentItem);
        if (autoPlay) {
            start();
        }
    }

    private void start() {
        try {
            startPlayback();
        } catch (Exception e) { // Error preparing the player
            Log.e(LOG_TAG, "Error while starting playback", e);
            onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, currentItem.getSessionId(), Bundle.EMPTY);
        }
    }

    /**
     * Sent to the whole app (AudioStatusReceiver, PlayerStateLiveData, AudioLifecycleObserver):
     * the status (on progress broadcasts the progress, as AudioLifecycleObserver reads it), the
     * session id of the item and the player's extras (progress in ms under ARGS_PROGRESS,
     * "needLoginKey"), never null.
     */
    private void sendPlaybackBroadcast(String action, int status, int sessionId, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(getPackageName());
        intent.addCategory(GOAudioConstants.CATEGORY_AUDIO_SERVICE);
        intent.putExtra(GOAudioConstants.EXTRA_STATUS, status);
        intent.putExtra(GOAudioConstants.EXTRA_SESSION_ID, sessionId);
        intent.putExtra(GOAudioConstants.EXTRA_BUNDLE, extras != null ? extras : Bundle.EMPTY);
        sendBroadcast(intent);
    }

    /**
     * Shows the current track in the foreground notification; its image comes later as the large
     * icon (NotificationIconTarget).
     */
    private void showNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, Constants.Channel.Audio.getChannelId(this))
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(currentItem.getTrackName())
                .setContentText(currentItem.getArtistName())
                .setOnlyAlertOnce(true);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        startForeground(NOTIFICATION_ID, notificationBuilder.build());

        String imageUrl = currentItem.getImageThumbnailURL();
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(getApplicationContext()).asBitmap().load(GCSyncService.localUrl(imageUrl)).into(new NotificationIconTarget(this));
        }
    }

    /**
     * Until the user has seen it once, the Deezer popup (MainMobileActivity) comes after a while
     * of listening to Deezer; the Qobuz popup likewise, once per run of the app, for Qobuz.
     */
    private void scheduleDeezerPopup() {
        GOAudioConstants.AudioType type = currentItem.getAudioType();
        boolean deezer = type == GOAudioConstants.AudioType.AudioTypeDeezerPlaylist
                || type == GOAudioConstants.AudioType.AudioTypeDeezerLive
                || type == GOAudioConstants.AudioType.AudioTypeDeezerArtistLive;
        if (deezer && !new SecureSharedPreferences(GOUtils.SHARED_PREFS, this).getBoolean(GOUtils.getDeezerPopupShown(), false)) {
            popupTimer = new Timer();
            popupTimer.schedule(new DeezerPopupTask(this), DEEZER_POPUP_DELAY);
        } else if (type == GOAudioConstants.AudioType.AudioTypeQobuz && QobuzUtils.isFirstQobuzPopup()) {
            popupTimer = new Timer();
            popupTimer.schedule(new QobuzPopupTask(this), DEEZER_POPUP_DELAY);
        }
    }

    private void cancelPopup() {
        if (popupTimer != null) {
            popupTimer.cancel();
            popupTimer = null;
        }
    }
}
