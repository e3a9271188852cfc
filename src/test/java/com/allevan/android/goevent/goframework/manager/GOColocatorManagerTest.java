package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import net.pelvevik.androidcolocator.CoLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Close detection runs only within its date window (pelvevik_date_*): before the window it does
 * not start, even with location granted.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOColocatorManagerTest {

    private Application application;
    private FragmentActivity activity;

    @Before
    public void onboardedWithLocation() {
        // an earlier test's app (GoeventApplication) may have left the singletons bound to itself
        LocalServerRule.closeDatabaseAndForgetSingletons();
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new SecureSharedPreferences("goevent", application).edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), true).apply();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void forgetSingletons() {
        GOColocatorManager.from(application).stop();
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void doesNotStartBeforeItsWindow() {
        String inFiveDays = GCSQLiteUtils.sqliteDateString(new Date(System.currentTimeMillis() + 5 * 24 * 3600000L));
        AppStart.setConfig("pelvevik_date_start", inFiveDays);
        AppStart.setConfig("pelvevik_date_end", inFiveDays);

        GOColocatorManager.from(application).startStopIfNeeded(activity);
        assertNull(CoLocator.instance());
    }
}
