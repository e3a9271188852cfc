/*
 * Reacts to audio broadcasts by refreshing the activity's bottom player for every intent and
 * updating its play button state for selected statuses. Error, idle and waiting statuses always
 * reach the button. A playing status reaches it only when it comes from a playback-state-changed
 * action whose session id matches the background audio URL.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

class AudioStatusReceiver extends BroadcastReceiver {
    final MainMobileActivity activity;

    AudioStatusReceiver(MainMobileActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS",
                -1);
        int id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID",
                -1);

        Bundle backgroundArgs = GOAudioManager.getBackgroundArgs();

        // Runs before any status check, so the bottom player refreshes even for broadcasts that
        // leave the button unchanged.
        activity.updateBottomPlayer();

        if (status == GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR ||
                status == GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE ||
                status == GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING) {

            activity.updatePlayerButtonState(status);
        } else if (backgroundArgs != null) {
            String audioUrl = backgroundArgs.getString("com.allevan.android.goevent.args.AUDIO_URL");
            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action) &&
                    id == GOAudioUtils.getSessionID(audioUrl) &&
                    status == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING) {

                activity.updatePlayerButtonState(status);
            }
        }
    }
}
