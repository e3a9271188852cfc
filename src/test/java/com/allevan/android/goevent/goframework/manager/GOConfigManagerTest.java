package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.derivation.Constants.GOSchedulePeriod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/**
 * The event period of the schedule's Config dates is Before until its first day, During through
 * its last day (included), After from the next day, Unknown without dates, and day offsets move
 * its ends.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOConfigManagerTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void periodsFollowTheDatesAndTheirOffsets() {
        GOConfigManager config = GOConfigManager.from(RuntimeEnvironment.getApplication());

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
