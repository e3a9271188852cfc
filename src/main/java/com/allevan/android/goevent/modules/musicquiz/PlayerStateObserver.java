/*
 * Lifecycle observer that forwards each non-null player state to the fragment's quiz engine
 * through managePlayerState; null updates are dropped, so the engine never receives null from
 * here.
 */
package com.allevan.android.goevent.modules.musicquiz;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.allevan.android.goevent.modules.base.audio.player.PlayerState;

class PlayerStateObserver implements Observer<PlayerState> {

    final QuizAudioFragment fragment;

    PlayerStateObserver(QuizAudioFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable PlayerState playerState) {

        if (playerState != null) {
            this.fragment.engine.managePlayerState(playerState);
        }
    }
}
