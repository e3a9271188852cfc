package com.allevan.android.goevent.modules.base.schedule;

import static com.allevan.android.goevent.AppStart.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J14, J20 on the sample festival: the artists list and its search row, and the all-days list when
 * its first load is empty (the lists from the app's start: VenuesFromStartTest, ScheduleFromStartTest).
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
    public void allShowsListSurvivesAnEmptyFirstLoad() {
        // Without venues the days remain but the list (shows joined with their venues) is empty.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL("DELETE FROM Venues");
        GOOneFragmentActivity activity = ScheduleScreens.open(ShowsFullListFragment.class, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateful_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }
}
