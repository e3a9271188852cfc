package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

import java.lang.ref.WeakReference;

/**
 * Click handler of the Spotify button: opens the Spotify login. Its result comes back to the
 * activity's onActivityResult (GOSpotify.onLoginActivityResult).
 */
public class SpotifyServiceOnClickConnectListener implements View.OnClickListener {

    private final WeakReference<FragmentActivity> activityRef;

    public SpotifyServiceOnClickConnectListener(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            GOSpotify.login(activity);
        }
    }
}
