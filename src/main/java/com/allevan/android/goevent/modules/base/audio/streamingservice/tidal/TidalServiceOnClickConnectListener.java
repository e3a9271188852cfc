package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Click handler of the Tidal button: Tidal plays in its own app, so this opens the app, or its
 * store page when it is not installed (AppleMusicServiceOnClickConnectListener does the same for
 * its app).
 */
public class TidalServiceOnClickConnectListener implements View.OnClickListener {

    private final WeakReference<FragmentActivity> activityRef;
    private final String appPackage;

    public TidalServiceOnClickConnectListener(FragmentActivity activity) {
        this(activity, "com.aspiro.tidal");
    }

    protected TidalServiceOnClickConnectListener(FragmentActivity activity, String appPackage) {
        this.activityRef = new WeakReference<>(activity);
        this.appPackage = appPackage;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
        }
        activity.startActivity(intent);
    }
}
