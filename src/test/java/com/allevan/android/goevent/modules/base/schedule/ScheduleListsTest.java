package com.allevan.android.goevent.modules.base.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * On the sample festival: the all-days list when its first load is empty (the list from the
 * app's start: ScheduleFromStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleListsTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void allShowsListSurvivesAnEmptyFirstLoad() {
        // Without venues the days remain but the list (shows joined with their venues) is empty.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL("DELETE FROM Venues");
        GOOneFragmentActivity activity = ScheduleScreens.open(ShowsFullListFragment.class, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateful_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }
}
