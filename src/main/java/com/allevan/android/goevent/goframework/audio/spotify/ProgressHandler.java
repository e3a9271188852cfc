/*
 * Posts the Spotify playback position to the audio service at a fixed interval for as long as a
 * player and its state exist.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.spotify.sdk.android.player.PlaybackState;

class ProgressHandler extends Handler{

    final GOSpotifyPlayer player;

    ProgressHandler(final GOSpotifyPlayer player){
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The chain stops by itself, because no new message is posted once the player or its state
        // is null, for example after onLoggedOut.
        if (this.player.spotifyPlayer != null) {
            PlaybackState playbackState = this.player.spotifyPlayer.getPlaybackState();
            if (playbackState != null) {
                long progress = playbackState.positionMs;
                final Bundle data = new Bundle();
                // The position is narrowed to int milliseconds, which covers about 24 days.
                data.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", (int) progress);
                this.player.notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS, this.player.mCurrentItem.getSessionId(), data);

                // Re-posts with the same code 291 that scheduleProgressUpdate clears, so a restart
                // replaces this pending tick.
                sendEmptyMessageDelayed(291, GOSpotifyPlayer.progressIntervalMs);
            }
        }
    }
}
