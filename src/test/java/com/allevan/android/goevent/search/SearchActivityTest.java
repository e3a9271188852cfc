package com.allevan.android.goevent.modules.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.modules.base.schedule.ObjectDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J23: searching the artists for part of a name lists the artist, and a tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchActivityTest {

    @After
    public void forgetManagers() throws Exception {
        ScheduleScreens.forgetManagers();
    }

    @Test
    public void findsAnArtistAndOpensIt() {
        Bundle appData = new Bundle();
        appData.putInt(SearchActivity.EXTRA_SEARCH_TYPE, SearchActivity.SearchType.ARTIST);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "harb")
                .putExtra(SearchManager.APP_DATA, appData);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getItem(0);
        list.performItemClick(list, 0, list.getAdapter().getItemId(0));

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectDetailFragment.class.getName(), detail.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // Blue Harbor is artist 3.
        assertEquals(3, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }
}
