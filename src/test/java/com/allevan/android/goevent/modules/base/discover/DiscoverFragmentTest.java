/*
 * Opens the discover grids through ScheduleScreens and changes the festival config underneath
 * them. It then runs one DiscoverRefreshRunnable pass by hand, instead of waiting for the periodic
 * refresh, and reads the adapter's models to see what the grid now shows. The last test sets up
 * the play button state by hand on the adapter, then clicks a real cell view to check that the
 * playing mark moves from one cell to the other. Singletons and the database are dropped both
 * before and after each test.
 */
package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Rules that the app's start does not reach (the grids from the app's start:
 * VenuesFromStartTest, ScheduleFromStartTest): the open grids notice the festival's live mode
 * starting and the festival ending, and a second play button resets the first one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoverFragmentTest {

    /**
     * Marked both Before and After, so a test neither inherits state from an earlier test nor
     * leaves any behind.
     */
    @Before
    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void noticesTheFestivalStartingWhileOpen() {
        // Live mode is off before opening, so the first load has no day header.
        AppStart.setConfig("discover_during_mode", "0");
        GOOneFragmentActivity activity = ScheduleScreens.open(DiscoverFragment.class, null);
        DiscoverFragment fragment = (DiscoverFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertFalse(hasDayHeader(fragment.adapter));

        // The festival's live mode starts: the next periodic refresh shows the day's shows.
        AppStart.setConfig("discover_during_mode", "1");
        // Calling run directly gives one refresh pass on the test thread; settle then lets the
        // reload it starts finish before the check.
        new DiscoverRefreshRunnable(fragment).run();
        ScheduleScreens.settle();

        assertTrue(hasDayHeader(fragment.adapter));
    }

    @Test
    public void venueGridNoticesTheFestivalEndingWhileOpen() {
        GOOneFragmentActivity activity = ScheduleScreens.open(VenueDiscoverFragment.class, null);
        DiscoverFragment fragment = (DiscoverFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Model 0 is the festival header; while the festival is not over, its image name is the
        // beforeduring variant.
        assertEquals("discover_header_beforeduring_en", ((FestivalHeaderModel) fragment.adapter.models.get(0)).imageName);

        // The festival ended yesterday: the next periodic refresh shows the "after" header.
        AppStart.setConfig("event_date_end", GCSQLiteUtils.sqliteDateString(new Date(System.currentTimeMillis() - 24 * 3600000L)));
        // The end date set just above lies one day back (24 × 3600000 ms = 86400000 ms before
        // now), so this pass sees the festival as over.
        new DiscoverRefreshRunnable(fragment).run();
        ScheduleScreens.settle();

        assertEquals("discover_header_after_en", ((FestivalHeaderModel) fragment.adapter.models.get(0)).imageName);
    }

    /**
     * Returns true as soon as any model is a DailyHeaderModel; an empty adapter gives false.
     */
    private static boolean hasDayHeader(DiscoverAdapter adapter) {
        for (Object model : adapter.models) {
            if (model instanceof DailyHeaderModel) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startingAnotherCellResetsThePreviousButton() {
        GOOneFragmentActivity activity = ScheduleScreens.open(DiscoverFragment.class, null);
        DiscoverAdapter adapter = (DiscoverAdapter) ((RecyclerView) activity.findViewById(R.id.grid)).getAdapter();
        // Position 2 must hold a cell, or the cast fails. It is marked as playing by setting its
        // button status to 1 and the adapter's playing position to 2.
        CellModel previous = (CellModel) adapter.models.get(2);
        previous.playerButtonStatus = 1;
        adapter.playingCellPosition = 2;
        // A listener that does nothing, so the click exercises only the adapter's own bookkeeping.
        adapter.setPlayButtonListener(new DiscoverAdapter.PlayButtonClickListener() {
            @Override
            public void onStartNew(CellModel model) {
            }

            @Override
            public void onToggleCurrent() {
            }
        });
        // Scans forward from position 3 to the first cell model after the playing one, skipping
        // other model types; it throws if it runs past the end.
        int nextPosition = 3;
        while (!(adapter.models.get(nextPosition) instanceof CellModel)) {
            nextPosition++;
        }
        CellModel next = (CellModel) adapter.models.get(nextPosition);
        // Giving the cell an audio URL and type makes it playable, so its button click starts new
        // playback instead of toggling.
        next.audioUrl = "https://soundcloud.com/sample/track";
        next.audioType = com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType.AudioTypeSoundcloud;

        // Measures and lays out the grid at 1080 × 4000 pixels so the chosen position's view
        // holder is bound and attached. notifyItemChanged, between measure and layout, rebinds it
        // with the new audio fields.
        RecyclerView grid = activity.findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        adapter.notifyItemChanged(nextPosition);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(nextPosition).itemView.findViewById(R.id.discover_cell_player_button).performClick();

        // The new cell's click set the previous cell's status back to 0 and moved
        // playingCellPosition to the new position.
        assertEquals(0, previous.playerButtonStatus);
        assertEquals(Integer.valueOf(nextPosition), adapter.playingCellPosition);
    }
}
