package com.allevan.android.goevent.goframework.audio;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Maps audio focus changes onto the service's player and focus handling.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final GOAudioService service;

    AudioFocusListener(GOAudioService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange( int focusChange ) {
        Log.d("AudioFocusChanged", String.valueOf(focusChange));

        // Focus lost for a short time
        if ( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ) {
            service.releasePlayer();
            service.releaseAudioFocus();

        // Focus gained back
        } else if ( focusChange == AudioManager.AUDIOFOCUS_GAIN ) {
            try {
                service.startPlayback();
            } catch (Exception e) {  // Error preparing the player
                Log.e(GOAudioService.LOG_TAG, "Error while preparing player");
                service.onGCAudioPlayerAudioStateChanged( GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR,
                        service.currentItem.getSessionId(),
                        Bundle.EMPTY);
                service.releaseAudioFocus();
            }

        // Focus lost for good
        } else if ( focusChange == AudioManager.AUDIOFOCUS_LOSS ) {
            service.releasePlayer();
            service.releaseAudioFocus();
        }
    }
}
