package com.allevan.android.goevent.modules.videoatlaunch;

import android.app.Activity;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.videos.youtube.YoutubeFragment;

/**
 * The teaser video shown at launch: the configured video page (config video_webview_url).
 */
public class GOTeaserUtils {

    /**
     * The screen playing the teaser, full screen or as a modal over the current screen.
     */
    public static Intent getTeaserIntent(Activity activity, boolean modal) {
        Intent intent = new Intent(activity, modal ? GOBlurModalOneFragmentActivity.class : GOOneFragmentActivity.class);
        intent.putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, YoutubeFragment.class.getName());
        return intent;
    }
}
