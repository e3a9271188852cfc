package com.allevan.android.goevent.derivation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules of the feature codes that no screen reached from the app's start shows: a web feature
 * without its address (config "tickets_url" empty) is off, and an unknown code or link opens nothing.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureHelperTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void webFeatureWithoutItsAddressIsOffAndUnknownCodesOpenNothing() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FeatureHelper.isFeatureEnabled(context, "tickets"));
        AppStart.setConfig("tickets_url", "");
        assertFalse(FeatureHelper.isFeatureEnabled(context, "tickets"));
        assertNull(FeatureHelper.getFragmentIntentForFeature(context, "nothing"));
        assertFalse(GOInternalUrlHelper.isAvailable(context, "internal://nothing"));
    }
}
