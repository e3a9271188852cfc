package com.allevan.android.goevent.modules.editorial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * J34: the About page shows the credits with the project's name and versions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutFragmentTest {

    @After
    public void forgetManagers() {
        for (Class<?> manager : new Class<?>[] {GOColorManager.class, GOImageManager.class, GOLocaleManager.class,
                GOMetricsManager.class, GOTextManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void showsCreditsWithVersions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, AboutFragment.class)).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);

        ShadowWebView.LoadDataWithBaseURL page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(webView).getLastLoadDataWithBaseURL();
        }

        assertTrue(page.data.contains("Data version " + GOAppInfo.INSTANCE.getDataVersion(context)));
        assertTrue(page.data.contains("Product version " + GOAppInfo.INSTANCE.getProductVersionName()));
        assertTrue(page.data.contains(GOAppInfo.INSTANCE.getProjectName(context)));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        assertTrue(webView.getVisibility() == View.VISIBLE);
    }
}
