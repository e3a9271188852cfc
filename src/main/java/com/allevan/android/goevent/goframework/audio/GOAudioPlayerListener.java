package com.allevan.android.goevent.goframework.audio;

import android.os.Bundle;

/**
 * Told by a player of each status it reports: GOAudioConstants.AudioStatus values, and the
 * AudioStatusExtended progress and end-of-track events.
 */
public interface GOAudioPlayerListener {

    void onGCAudioPlayerAudioStateChanged(int status, int sessionId, Bundle extras);
}
