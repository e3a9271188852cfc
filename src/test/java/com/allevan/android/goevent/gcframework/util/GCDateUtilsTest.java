/*
 * Sets the app's preferred language through GOLocaleManager, then checks the strings GCDateUtils
 * builds for a relative day, a time elapsed since a location, and a show's date range. The @After
 * method puts the language back to 0 so each test starts in English. Relative dates are built from
 * the clock at run time, and fixed dates come from the date helper.
 */
package com.allevan.android.goevent.gcframework.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/**
 * The relative day of a show (What's On, AR), a friend's "last seen" and a show cell's dates.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCDateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void backToEnglish() {
        // Language 0 gives the English strings the assertions expect. Without this reset, a test
        // that switched to language 1 would leave that language for the next test.
        GOLocaleManager.Companion.from(context).setPreferredLanguage(0);
    }

    @Test
    public void dayIsSaidFromToday() {
        GOLocaleManager.Companion.from(context).setPreferredLanguage(0);
        assertEquals("Today", GCDateUtils.whatsonRelativeIntervalFromNow(context, new Date()));
        assertEquals("Tomorrow", GCDateUtils.whatsonRelativeIntervalFromNow(context, daysFromNow(1)));
        assertEquals("Yesterday", GCDateUtils.whatsonRelativeIntervalFromNow(context, daysFromNow(-1)));

        GOLocaleManager.Companion.from(context).setPreferredLanguage(1);
        // Language 1 yields "Demain" for the same date that language 0 reads as "Tomorrow".
        assertEquals("Demain", GCDateUtils.whatsonRelativeIntervalFromNow(context, daysFromNow(1)));
    }

    @Test
    public void lastSeenCountsMinutesThenHours() {
        GOLocaleManager.Companion.from(context).setPreferredLanguage(0);
        // A single "now" is shared by every case, so the offsets stay exact and sit well inside
        // each bucket's limits.
        long now = System.currentTimeMillis();
        assertEquals("Just now", GCDateUtils.friendFinderLastLocationIntervalFromNow(context, new Date(now - 20 * 1000L)));
        // Ninety seconds reads as "1 minute ago", so minutes are rounded down.
        assertEquals("1 minute ago", GCDateUtils.friendFinderLastLocationIntervalFromNow(context, new Date(now - 90 * 1000L)));
        assertEquals("5 minutes ago", GCDateUtils.friendFinderLastLocationIntervalFromNow(context, new Date(now - 5 * 60 * 1000L)));
        // 150 minutes reads as "2 hours ago", so hours are rounded down as well.
        assertEquals("2 hours ago", GCDateUtils.friendFinderLastLocationIntervalFromNow(context, new Date(now - 150 * 60 * 1000L)));
    }

    @Test
    public void showCellLeavesOutTheDayTheListShows() {
        GOLocaleManager.Companion.from(context).setPreferredLanguage(0);
        Date saturday = date(2019, Calendar.JULY, 13, 0, 0);
        // The start and end values carry only a time of day on 1 January 1970; the show's day
        // comes from the separate date arguments.
        Date start = date(1970, Calendar.JANUARY, 1, 21, 0);
        Date end = date(1970, Calendar.JANUARY, 1, 22, 30);

        // The last argument equals the show's day, so the day is left out and only the times
        // remain.
        assertEquals("21:00 - 22:30", GCDateUtils.formatWith(context, saturday, start, saturday, end, saturday));
        assertEquals("Sat 13 July, 21:00 - 22:30", GCDateUtils.formatWith(context, saturday, start, saturday, end, null));
        // With both times null, only the two days are printed, joined as a range.
        assertEquals("Sat 13 July - Mon 15 July",
                GCDateUtils.formatWith(context, saturday, null, date(2019, Calendar.JULY, 15, 0, 0), null, null));
    }

    private static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day, so a relative day depends only on the calendar day.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds, milliseconds and other fields, so each date is exact in the
        // default time zone.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }
}
