/*
 * Play/stop button handler for the full player, which toggles playback on the view model's audio
 * manager.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOAudioManager;

final class FullPlayerPlayStopListener implements View.OnClickListener {

    private final BasicFullPlayerViewModel viewModel;

    FullPlayerPlayStopListener(BasicFullPlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View v) {
        // The manager is fetched from the view model on every click, and a null one makes the
        // click do nothing.
        GOAudioManager audioManager = viewModel.getAudioManager();
        if (audioManager != null) {
            audioManager.togglePlayStop();
        }
    }

}
