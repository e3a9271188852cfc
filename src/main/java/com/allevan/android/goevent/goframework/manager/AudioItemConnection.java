/*
 * Binds one audio track to the player: when the service connects, the stored item and autoPlay
 * flag go to GOAudioManager's static audioService through playItem, and a disconnect does nothing.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

class AudioItemConnection
        implements ServiceConnection {
    final GOAudioManager audioManager;
    final GOAudioTrackItem item;
    final boolean autoPlay;

    AudioItemConnection(GOAudioManager audioManager, GOAudioTrackItem item, boolean autoPlay) {
        this.audioManager = audioManager;
        this.item = item;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Uses the static field rather than the binder passed in, so audioService must already be
        // set when this callback runs.
        GOAudioManager.audioService.playItem( item, autoPlay );
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
