package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Click handler of the Apple Music button: Apple Music plays in its own app, so this opens the app, or its
 * store page when it is not installed.
 */
public class AppleMusicServiceOnClickConnectListener implements View.OnClickListener {

    private static final String APP_PACKAGE = "com.apple.android.music";

    private final WeakReference<FragmentActivity> activityRef;

    public AppleMusicServiceOnClickConnectListener(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PACKAGE));
        }
        activity.startActivity(intent);
    }
}
