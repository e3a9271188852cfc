package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.allevan.android.goevent.derivation.Constants.GOSchedulePeriod;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;

/**
 * Configuration comes from the schedule's Config table; the event period is Before until its
 * first day, During through its last day (included), After from the next day, Unknown without
 * dates, and day offsets move its ends.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOConfigManagerTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOConfigManager.class, "instance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void valuesAndPeriods() {
        GOConfigManager config = GOConfigManager.from(RuntimeEnvironment.getApplication());

        assertEquals(5, config.getInt("ad_display_time"));
        assertTrue(config.getBoolean("discover_during_mode"));
        assertFalse(config.getBoolean("left_menu_open"));
        assertNull(config.getString("no_such_key"));
        assertEquals(GOConfigManager.SortMode.SortOrder, config.getDiscoverSortMode());

        // The sample festival runs from yesterday to tomorrow.
        assertEquals(GOSchedulePeriod.During, config.getCurrentPeriod());
        assertEquals(GOSchedulePeriod.After, config.getCurrentPeriod(0, -2));

        assertEquals(GOSchedulePeriod.Before, config.getGenericCurrentPeriod(day(1), day(3), 0, 0));
        assertEquals(GOSchedulePeriod.During, config.getGenericCurrentPeriod(day(1), day(3), -1, 0));
        assertEquals(GOSchedulePeriod.During, config.getGenericCurrentPeriod(day(0), day(0), 0, 0));
        assertEquals(GOSchedulePeriod.After, config.getGenericCurrentPeriod(day(-3), day(-1), 0, 0));
        assertEquals(GOSchedulePeriod.Unknown, config.getGenericCurrentPeriod(null, day(1), 0, 0));
    }

    /** Midnight, the given number of days from today. */
    private static Date day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return calendar.getTime();
    }
}
