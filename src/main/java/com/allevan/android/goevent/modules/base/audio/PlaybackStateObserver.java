/*
 * Observes player state and routes each update to the fragment by its action. A playback-state
 * change redraws both the current-track zone and the track list, while a progress tick updates
 * only the progress.
 */
package com.allevan.android.goevent.modules.base.audio;

import androidx.lifecycle.Observer;

import com.allevan.android.goevent.modules.base.audio.player.PlayerState;

final class PlaybackStateObserver implements Observer<PlayerState> {

    final AbstractAudioPlayerFragment fragment;

    @Override
    public final void onChanged(final PlayerState state) {
        final String action = state != null ? state.getAction() : null;
        // A null state, a null action or an action that matches neither branch leaves the fragment
        // untouched.
        if (action == null) {
            return;
        }
        if (action.equals("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")) {
            fragment.updateCurrentTrackZone(state);
            fragment.updateTracksZone(state);
        } else if (action.equals("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS")) {
            fragment.updateProgress(state);
        }
    }

    PlaybackStateObserver(final AbstractAudioPlayerFragment fragment) {
        this.fragment = fragment;
    }
}
