/*
 * Runs the background dates loader over a date-filtered formatter and blocks until its work ends.
 * It then drains the main looper so the listener's callback has filled the list. The loaded dates
 * must equal the three sample days at midnight, in order. That same list then feeds getClosestDate
 * with moments inside the festival, before its first day and after its last.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The sample festival's days are yesterday, today and tomorrow; the closest to a moment is its
 * own day (before 06:00, the day before), else the nearest end.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GODateManagerTest {

    /**
     * Clears database and singletons after each test, so the next test loads the sample data
     * afresh.
     */
    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void festivalDaysAndTheClosestOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<DateInfo> loaded = new ArrayList<>();
        // The listener only copies each delivered date into loaded. The list is final so the
        // anonymous class can capture it. The formatter's arguments are passed as given.
        GODateManager.BackgroundDatesLoader loader = new GODateManager.BackgroundDatesLoader(context,
                new DateFilteredTagFormatter(context, null, null, 1, 51301),
                new GODateManager.BackgroundDatesLoader.DateLoaderListener() {
                    @Override
                    public void onDatesLoaded(List<DateInfo> dates) {
                        loaded.addAll(dates);
                    }
                });
        loader.execute();
        // get blocks until the loader's background work has finished.
        loader.get();
        // Runs the callback queued on the main thread; without this, loaded could still be empty
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Date yesterday = day(-1, 0);
        Date today = day(0, 0);
        Date tomorrow = day(1, 0);
        List<Date> days = new ArrayList<>();
        // Only each DateInfo's date is compared, so its other fields do not affect the check.
        for (DateInfo dateInfo : loaded) {
            days.add(dateInfo.date);
        }
        assertEquals(Arrays.asList(yesterday, today, tomorrow), days);

        GODateManager manager = GODateManager.from(context);
        // Noon today falls on today itself.
        assertEquals(today, manager.getClosestDate(day(0, 12), loaded));
        // 03:00 today is before the 06:00 cut, so the moment counts as yesterday.
        assertEquals(yesterday, manager.getClosestDate(day(0, 3), loaded));
        // Five days ahead is past the last day, so the nearest end, tomorrow, is chosen; five days
        // back likewise gives yesterday.
        assertEquals(tomorrow, manager.getClosestDate(day(5, 12), loaded));
        assertEquals(yesterday, manager.getClosestDate(day(-5, 12), loaded));
    }

    /** That day from today, at that hour. */
    private static Date day(int offset, int hour) {
        // The day offset is applied before the hour is set, so the hour lands on the shifted day.
        // The lower fields are zeroed so that day(x, 0) equals the loader's midnight dates
        // exactly.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
