package com.allevan.android.goevent.goframework.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J34: the tickets page and a url/&lt;address&gt; link open their address in the app's web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPagesTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @Test
    public void ticketsAndUrlPagesLoadTheirAddress() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(GOConfigManager.from(context).getString("tickets_url"), loadedUrl(context, "internal://tickets"));
        assertEquals("http://www.example.com/lineup", loadedUrl(context, "internal://url/www.example.com/lineup"));
    }

    private static String loadedUrl(Context context, String link) {
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                GOInternalUrlHelper.getIntent(context, link)).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
