package com.allevan.android.goevent.modules.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * J14, J19, J20, J24 on the sample festival (yesterday to tomorrow): the artists list, the shows of a
 * day and a starred show's reminder, and the all-days list when its first load is empty (the lists
 * from the app's start: VenuesFromStartTest, ScheduleFromStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleListsTest {

    @After
    public void forgetManagers() throws Exception {
        ScheduleScreens.forgetManagers();
    }

    @Test
    public void artistsListHasSearchRowAndOpensAnArtist() {
        GOOneFragmentActivity activity = ScheduleScreens.open(ArtistsListFragment.class, null);
        ListView list = activity.findViewById(android.R.id.list);

        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(8, rows(list.getAdapter()).size());
        GODatabaseHashMap first = (GODatabaseHashMap) list.getAdapter().getItem(1);

        list.performItemClick(list, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectDetailFragment.class.getName(), detail.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(first.getInt("Id"), detail.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }

    @Test
    public void showsOfTheChosenDayAndStarringOneSetsItsReminder() {
        Context context = RuntimeEnvironment.getApplication();
        GOAlertManager.from(context);
        GOOneFragmentActivity activity = ScheduleScreens.open(ShowsDailyListFragment.class, null);
        GODatePickerView picker = activity.findViewById(R.id.date_picker);
        ShowsDailyListFragment fragment = (ShowsDailyListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // Tomorrow, the third day: shows 14 to 20.
        Date tomorrow = picker.getDateAtPostion(2).date;
        picker.selectDateCell(2);
        fragment.onDateSelected(tomorrow, 2);
        ScheduleScreens.settle();

        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(7, rows(adapter).size());
        for (GODatabaseHashMap row : rows(adapter)) {
            assertEquals(GCSQLiteUtils.sqliteDateString(tomorrow), row.getString("RefDate"));
        }

        int position = adapter.getItem(1) instanceof GODatabaseHashMap ? 1 : 2;
        GOListViewCellFavorite cell = (GOListViewCellFavorite) adapter.getView(position, null, list);
        GODatabaseHashMap show = (GODatabaseHashMap) adapter.getItem(position);
        View star = ReflectionHelpers.getField(cell, "favoriteButton");
        star.performClick();

        assertTrue(GOFavoriteManager.from(context).getFavorites(GOUtils.BaseType.SHOW).contains(String.valueOf(show.getInt("Id"))));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(reminder);
        long start = GCSQLiteUtils.datetimeFromSQLiteDate(show.getString("ShowDateStart") + " " + show.getString("ShowTimeStart")).getTime();
        assertEquals(start - GOAlertManager.from(context).getAlertTimeBefore(), reminder.triggerAtTime);
    }

    @Test
    public void allShowsListSurvivesAnEmptyFirstLoad() {
        // Without venues the days remain but the list (shows joined with their venues) is empty.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL("DELETE FROM Venues");
        GOOneFragmentActivity activity = ScheduleScreens.open(ShowsFullListFragment.class, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateful_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }

    /** The list's schedule rows, without the search row and the ad row. */
    private static List<GODatabaseHashMap> rows(ListAdapter adapter) {
        List<GODatabaseHashMap> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GODatabaseHashMap) {
                rows.add((GODatabaseHashMap) adapter.getItem(i));
            }
        }
        return rows;
    }
}
