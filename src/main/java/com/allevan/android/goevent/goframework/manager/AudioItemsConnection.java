/*
 * Does the same for a track list: when the service connects, the stored list, start position and
 * autoPlay flag go to GOAudioManager's static audioService through playItems, and a disconnect is
 * ignored.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

class AudioItemsConnection
        implements ServiceConnection {

    final GOAudioManager audioManager;
    final ArrayList items;
    final boolean autoPlay;
    /**
     * Index in items where playback starts; it is passed on as given.
     */
    final int position;

    AudioItemsConnection(GOAudioManager audioManager, ArrayList items, int position, boolean autoPlay) {
        this.audioManager = audioManager;
        this.items = items;
        this.position = position;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        GOAudioManager.audioService.playItems( items, position, autoPlay );
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
