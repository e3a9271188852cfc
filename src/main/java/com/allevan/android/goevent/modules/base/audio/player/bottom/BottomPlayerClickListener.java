/*
 * Handles a tap on the bottom mini player by toggling play/stop on the view model's audio manager,
 * except when the manager reports idle and holds no current track, where it opens the full player.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom;

import android.view.View;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

final class BottomPlayerClickListener implements View.OnClickListener {

    private final BasicBottomPlayerViewModel viewModel;

    BottomPlayerClickListener(BasicBottomPlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View v) {
        GOAudioManager audioManager = viewModel.getAudioManager();

        // With status 0 and no current track there is nothing to toggle: open the full player instead
        if (audioManager != null &&
                audioManager.getPlayerStatus() == GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE) {
            GOAudioManager currentManager = viewModel.getAudioManager();
            if ((currentManager != null ? currentManager.getCurrentTrack() : null) == null) {
                viewModel.openFullPlayer();
                return;
            }
        }
        // The manager is read again from the view model here. This path is reached when the player
        // is not idle or already has a track, and a null manager makes the tap do nothing.
        audioManager = viewModel.getAudioManager();
        if (audioManager != null) {
            audioManager.togglePlayStop();
        }
    }

}
