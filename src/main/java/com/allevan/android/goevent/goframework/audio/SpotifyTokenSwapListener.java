/*
 * Handles the outcome of a Spotify token swap for the service's current item: success rebuilds the
 * player for that item and starts playback, and failure reports an error status.
 */
package com.allevan.android.goevent.goframework.audio;

import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

class SpotifyTokenSwapListener implements GOSpotify.TokenSwapListener {

    final GOAudioService service;

    SpotifyTokenSwapListener(GOAudioService service) {
        this.service = service;
    }

    @Override
    public void onSwapped() {
        try {
            service.createPlayerFor(service.currentItem);
            service.startPlayback();
        } catch (Exception e) { // Error preparing the player
            service.onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, service.currentItem.getSessionId(), Bundle.EMPTY);
        }
    }

    @Override
    public void onFailure() {
        // The needLoginKey extra marks this error as needing a login, unlike the empty extras sent
        // when player setup throws.
        Bundle b = new Bundle();
        b.putBoolean("needLoginKey", true);
        service.onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, service.currentItem.getSessionId(), b);
    }
}
