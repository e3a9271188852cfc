package com.allevan.android.goevent.derivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web features open the app's web page on their address (config "tickets_url", "infos_url",
 * or the one of "url/..."); a web feature without its address is off, an unknown code opens nothing.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureHelperTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOConfigManager.class, "instance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void webFeaturesOpenTheirPages() {
        Context context = RuntimeEnvironment.getApplication();
        for (String web : new String[]{"tickets", "infos"}) {
            FeatureHelper.FragmentIntent page = FeatureHelper.getFragmentIntentForFeature(context, web);
            assertEquals(WebContentFragment.class, page.getFragmentClass());
            assertEquals(GOConfigManager.from(context).getString(web + "_url"), page.args.getString(WebContentFragment.ARGS_URL));
        }
        FeatureHelper.FragmentIntent url = FeatureHelper.getFragmentIntentForFeature(context, "url/www.example.com/lineup");
        assertEquals(WebContentFragment.class, url.getFragmentClass());
        assertEquals("http://www.example.com/lineup", url.args.getString(WebContentFragment.ARGS_URL));

        Intent link = GOInternalUrlHelper.getIntent(context, "internal://url/www.example.com");
        assertEquals(WebContentFragment.class.getName(), link.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));

        assertTrue(FeatureHelper.isFeatureEnabled(context, "tickets"));
        setConfig(context, "tickets_url", "");
        assertFalse(FeatureHelper.isFeatureEnabled(context, "tickets"));
        assertNull(FeatureHelper.getFragmentIntentForFeature(context, "nothing"));
        assertFalse(GOInternalUrlHelper.isAvailable(context, "internal://nothing"));
    }

    private static void setConfig(Context context, String key, String value) {
        GOSQLiteProvider.getInstance(context).getDatabase().execSQL(
                "INSERT OR REPLACE INTO Config (key, value) VALUES (?, ?)", new Object[]{key, value});
        GOConfigManager.from(context).flush(context);
    }
}
