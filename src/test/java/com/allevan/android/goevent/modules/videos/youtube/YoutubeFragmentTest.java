package com.allevan.android.goevent.modules.videos.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J36: the videos page opens the address of config "video_webview_url".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoutubeFragmentTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @Test
    public void opensTheConfiguredVideosPage() {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, YoutubeFragment.class)).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);

        assertEquals(GOConfigManager.from(context).getString("video_webview_url"), shadowOf(webView).getLastLoadedUrl());
    }
}
