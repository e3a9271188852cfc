package com.allevan.android.goevent.derivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A venue, an artist and an event open on their detail pages, as a list opens them: the page shows
 * the object's name and its shows from the sample festival. A show starred there is a favourite
 * show (Show mode), as in the lists.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailViewConfigurationTest {

    @After
    public void forgetManagers() {
        for (Class<?> manager : new Class<?>[] {GOColorManager.class, GOConfigManager.class, GOFavoriteManager.class, GOImageManager.class,
                GOLocaleManager.class, GOMetricsManager.class, GOTagManager.class, GOTextManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void venueDetailShowsNameAndShows() {
        GOOneFragmentActivity page = open(GOUtils.BaseType.VENUE, 2);
        assertEquals("The Forest Stage", ((TextView) page.findViewById(R.id.title_text_view)).getText().toString());
        // Venue 2 holds shows 3, 6, 8, 10, 11, 16 and 17.
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.shows_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void artistAndEventDetailsShowNameAndShows() {
        GOOneFragmentActivity artist = open(GOUtils.BaseType.ARTIST, 3);
        assertEquals("Blue Harbor", ((TextView) artist.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(2, ((RecyclerView) artist.findViewById(R.id.shows_recycler)).getAdapter().getItemCount());

        GOOneFragmentActivity event = open(GOUtils.BaseType.EVENT, 2);
        assertEquals("Songwriting Workshop", ((TextView) event.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(2, ((RecyclerView) event.findViewById(R.id.shows_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void starOnDetailPageKeepsTheShow() {
        GOOneFragmentActivity page = open(GOUtils.BaseType.VENUE, 2);
        RecyclerView shows = page.findViewById(R.id.shows_recycler);
        shows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shows.layout(0, 0, 1080, 1920);

        // The venue's first show is show 6 (event 1, the first day at 16:00).
        shows.getChildAt(0).findViewById(R.id.show_favorite).performClick();

        assertTrue(GOFavoriteManager.from(page).getShows().contains("6"));
    }

    private static GOOneFragmentActivity open(int type, int id) {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", id);
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(),
                DetailViewConfiguration.getDetailClassForType(type), args);
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
    }
}
