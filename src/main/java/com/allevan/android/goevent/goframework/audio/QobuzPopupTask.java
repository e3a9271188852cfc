/*
 * A TimerTask that, when run, clears the first-Qobuz-popup flag through QobuzUtils and then sends
 * the Qobuz popup action as a local broadcast through the service's application context.
 */
package com.allevan.android.goevent.goframework.audio;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;

import java.util.TimerTask;

class QobuzPopupTask extends TimerTask {

    final GOAudioService service;

    QobuzPopupTask(GOAudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        QobuzUtils.setIsFirstQobuzPopup(false);
        Intent intent = new Intent(GOAudioConstants.ACTION_STREAMING_QOBUZ_POPUP);
        LocalBroadcastManager.getInstance( service.getApplicationContext() ).sendBroadcast(intent);
    }
}
