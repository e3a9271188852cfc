package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalServiceOnClickConnectListener;

/**
 * Click handler of the Apple Music button: Apple Music plays in its own app, so this opens the
 * app, or its store page when it is not installed.
 */
public class AppleMusicServiceOnClickConnectListener extends TidalServiceOnClickConnectListener {

    public AppleMusicServiceOnClickConnectListener(FragmentActivity activity) {
        super(activity, "com.apple.android.music");
    }
}
