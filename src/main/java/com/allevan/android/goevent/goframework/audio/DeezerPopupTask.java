/*
 * A TimerTask that, each time a Timer runs it, sends the Deezer popup action as a local broadcast
 * through the service's application context, so only receivers in this process see it.
 */
package com.allevan.android.goevent.goframework.audio;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

class DeezerPopupTask extends TimerTask {

    final GOAudioService service;

    DeezerPopupTask(GOAudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent(GOAudioConstants.ACTION_STREAMING_DEEZER_POPUP);
        LocalBroadcastManager.getInstance( service.getApplicationContext() ).sendBroadcast(intent);
    }
}
