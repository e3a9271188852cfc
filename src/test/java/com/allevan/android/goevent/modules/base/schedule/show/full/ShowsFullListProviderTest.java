/*
 * Drives ShowsFullListProvider through one load on a Robolectric activity and then checks the rows
 * it delivered. The anonymous listener appends each delivered list to a local list, so the test
 * can count deliveries. run() starts the load, and a polling loop alternates short sleeps with
 * draining the main looper until a delivery arrives. The test then keeps only the show rows and
 * checks their day headers, and it checks where getSmartIndex() points. The @After hook resets the
 * database and singletons between tests.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The full shows list loads every show of the sample festival in time order, with a day header
 * on the first show of each festival day, and opens on the first show of the current hour.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowsFullListProviderTest {

    @After
    public void forgetSingletons() {
        // Runs after each test, so that the database and singletons opened by this test do not
        // carry into the next one.
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void loadsShowsWithDayHeadersAndOpensOnNow() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each call to onDataLoaded adds one entry, so the size of this list counts deliveries.
        final List<ArrayList<GOUtils.BaseType>> loaded = new ArrayList<>();
        ShowsFullListProvider provider = new ShowsFullListProvider(activity, new DataProvider.DataProviderListener() {
            @Override
            public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
                loaded.add(data);
            }

            @Override
            public void onDataLoadedWithError() {
            }
        });
        // The ORDER BY fragment, DayHeaderCheckerProvider and HourSmartIndexFactory decide the row
        // order, the headers and the opening index that the assertions below check.
        provider.setSortOrder(new GOSortOrderView.GOSortOrderItem(50900, 50908,
                "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
                new DayHeaderCheckerProvider(), new HourSmartIndexFactory()));

        provider.run();
        // Polls at most 200 times, sleeping 10 ms each time (about 2 s in all). Each idle() runs
        // whatever the load posted to the main thread, and the loop stops at the first delivery.
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one delivery: a second onDataLoaded call would fail here.
        assertEquals(1, loaded.size());
        List<GODatabaseHashMap> shows = new ArrayList<>();
        // Rows of any other BaseType are skipped, so only show rows are counted and indexed.
        for (GOUtils.BaseType row : loaded.get(0)) {
            if (row instanceof GODatabaseHashMap) {
                shows.add((GODatabaseHashMap) row);
            }
        }
        assertEquals(20, shows.size());

        // Starting from null makes the first show always count as a new day. For days A, A, B the
        // expected headers are: header, none, header.
        String previousDay = null;
        for (GODatabaseHashMap show : shows) {
            String day = show.getString("RefDate");
            if (day.equals(previousDay)) {
                assertNull(show.getHeader());
            } else {
                // The expected header is RefDate formatted as EEEdMMMM for the activity's locale.
                assertEquals(GCDateUtils.formatDate(activity, GCDateUtils.DateFormat.EEEdMMMM, show.getDate("RefDate")), show.getHeader());
            }
            previousDay = day;
        }

        // Truncates the current time to the start of its hour, so 14:37:12.345 becomes
        // 14:00:00.000.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        // The index must be above 0 so that a previous show exists. It must point at the first
        // show starting at or after the hour, with the show before it starting earlier.
        int now = provider.getSmartIndex();
        assertTrue(now > 0);
        assertFalse(start(shows.get(now)).before(hour.getTime()));
        assertTrue(start(shows.get(now - 1)).before(hour.getTime()));
    }

    private static Date start(GODatabaseHashMap show) {
        // Joins the date and time columns with a space into the SQLite datetime text that
        // GCSQLiteUtils parses. A null parse fails the test at once.
        Date start = GCSQLiteUtils.datetimeFromSQLiteDate(show.getString("ShowDateStart") + " " + show.getString("ShowTimeStart"));
        assertNotNull(start);
        return start;
    }
}
