package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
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
import org.robolectric.util.ReflectionHelpers;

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
        forgetSingletons();
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new SecureSharedPreferences("goevent", application).edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), true).apply();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void forgetManagers() {
        GOColocatorManager.from(application).stop();
        forgetSingletons();
    }

    /** Also before: an earlier test's app (GoeventApplication) may have left these bound to itself. */
    private static void forgetSingletons() {
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        for (Class<?> manager : new Class<?>[] {GOColocatorManager.class, GOConfigManager.class, GOSQLiteProvider.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void doesNotStartBeforeItsWindow() {
        GOSQLiteProvider.getInstance(application).getDatabase().execSQL(
                "UPDATE Config SET value = date('now', 'localtime', '+5 day') WHERE key IN (?, ?)",
                new Object[] {"pelvevik_date_start", "pelvevik_date_end"});
        GOConfigManager.from(application).flush(application);

        GOColocatorManager.from(application).startStopIfNeeded(activity);
        assertNull(CoLocator.instance());
    }
}
