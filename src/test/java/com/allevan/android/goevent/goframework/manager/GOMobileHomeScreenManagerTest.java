package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.LocalServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The home feature is the latest MobileHomeScreen entry started before now, else the undated
 * one: the sample shows "shows" from the festival's first day and "discover" before and after.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOMobileHomeScreenManagerTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void featureFollowsTheDate() {
        GOMobileHomeScreenManager manager = GOMobileHomeScreenManager.from(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();

        assertEquals("discover", manager.getCurrentHomeFeature(new Date(now - 3 * DAY)));
        assertEquals("shows", manager.getCurrentHomeFeature(new Date(now)));
        assertEquals("discover", manager.getCurrentHomeFeature(new Date(now + 3 * DAY)));
    }
}
