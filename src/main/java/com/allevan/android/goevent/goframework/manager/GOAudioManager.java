package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

/**
 * The screens' way to the audio service (GOAudioService): plays tracks in it, binding it first
 * when needed, and tells what it plays. The service sets audioService while it exists.
 */
public class GOAudioManager implements GOManager {

    public static GOAudioService audioService;

    private static GOAudioManager instance;

    /**
     * The arguments of the screen that started what plays (audio URL and type).
     */
    private static Bundle backgroundArgs;

    private final Context context;

    private final ArrayList<ServiceConnection> connections = new ArrayList<>();

    private GOAudioManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GOAudioManager from(Context context) {
        if (instance == null) {
            instance = new GOAudioManager(context);
        }
        return instance;
    }

    public static Bundle getBackgroundArgs() {
        return backgroundArgs;
    }

    /**
     * Whether the app has audio to offer: a queue, or the festival's radio or playlist (config
     * radio_url, playlist_url).
     */
    public static boolean hasItems() {
        return audioService != null && audioService.hasItems() || instance != null
                && (!TextUtils.isEmpty(GOConfigManager.from(instance.context).getString("radio_url"))
                || !TextUtils.isEmpty(GOConfigManager.from(instance.context).getString("playlist_url")));
    }

    /**
     * Forgets the queue and what started it.
     */
    public static void clear() {
        backgroundArgs = null;
        if (audioService != null) {
            audioService.clear();
        }
    }

    @Override
    public void flush(Context context) {
        // Nothing is cached from the content.
    }

    public GOAudioTrackItem getCurrentTrack() {
        return audioService != null ? audioService.getCurrentItem() : null;
    }

    /**
     * One of GOAudioConstants.AudioStatus; idle while there is no service.
     */
    public int getPlayerStatus() {
        return audioService != null ? audioService.getPlayerStatus() : GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
    }

    /**
     * Index of the current track in the queue.
     */
    public int getPosition() {
        return audioService != null ? audioService.getPosition() : 0;
    }

    public boolean isHandlingPause() {
        return audioService != null && audioService.isHandlingPause();
    }

    /**
     * Plays one track; args are those of the screen asking (see getBackgroundArgs).
     */
    public void playItem(GOAudioTrackItem item, Bundle args) {
        backgroundArgs = args;
        if (audioService != null) {
            audioService.playItem(item, true);
        } else {
            bind(new AudioItemConnection(this, item, true));
        }
    }

    /**
     * Plays the tracks from position on; args are those of the screen asking.
     */
    public void playItems(ArrayList<GOAudioTrackItem> items, int position, Bundle args) {
        backgroundArgs = args;
        if (audioService != null) {
            audioService.playItems(items, position, true);
        } else {
            bind(new AudioItemsConnection(this, items, position, true));
        }
    }

    public void togglePlayStop() {
        if (audioService != null) {
            audioService.togglePlayStop();
        }
    }

    public void stop() {
        if (audioService != null) {
            audioService.stop();
        }
    }

    /**
     * Stops playback and lets the service go: it ends once unbound. The bindings are the
     * manager's own, so they are undone with its context whatever the caller's.
     */
    public void release(Context context) {
        stop();
        for (ServiceConnection connection : connections) {
            this.context.unbindService(connection);
        }
        connections.clear();
    }

    private void bind(ServiceConnection connection) {
        connections.add(connection);
        context.bindService(new Intent(context, GOAudioService.class), connection, Context.BIND_AUTO_CREATE);
    }
}
