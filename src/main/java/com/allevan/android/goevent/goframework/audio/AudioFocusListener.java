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
            // The focus is kept only for what plays or loads, so that AUDIOFOCUS_GAIN resumes it;
            // paused audio gives the focus up and stays paused.
            int status = service.getPlayerStatus();
            service.releasePlayer();
            if (status != GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING
                    && status != GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING) {
                service.releaseAudioFocus();
            }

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
