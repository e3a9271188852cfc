package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.schedule.ObjectDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * J12: during the sample festival the Discover grid starts with the festival header and the shows
 * on air; a tap opens the show's artist. Also: the grid notices the festival's live mode starting,
 * and a second play button resets the first one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoverFragmentTest {

    @Before
    @After
    public void forgetManagers() throws Exception {
        ScheduleScreens.forgetManagers();
    }

    @Test
    public void duringTheFestivalShowsOnAirFirstAndOpensTheDetail() {
        GOOneFragmentActivity activity = ScheduleScreens.open(DiscoverFragment.class, null);
        RecyclerView grid = activity.findViewById(R.id.grid);
        DiscoverAdapter adapter = (DiscoverAdapter) grid.getAdapter();

        // Festival header, today's header, then show 7 (The Night Owls, on air since the last hour).
        assertTrue(adapter.models.get(0) instanceof FestivalHeaderModel);
        CellModel first = (CellModel) adapter.models.get(2);
        assertEquals("The Night Owls", first.title);
        assertEquals(0, first.onAir);

        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        View cell = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("The Night Owls", ((TextView) cell.findViewById(R.id.discover_cell_title)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.discover_cell_on_air).getVisibility());

        cell.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectDetailFragment.class.getName(), detail.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(2, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }

    @Test
    public void noticesTheFestivalStartingWhileOpen() {
        SQLiteDatabase database = GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        database.execSQL("UPDATE Config SET value = '0' WHERE key = 'discover_during_mode'");
        GOOneFragmentActivity activity = ScheduleScreens.open(DiscoverFragment.class, null);
        DiscoverFragment fragment = (DiscoverFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertFalse(hasDayHeader(fragment.adapter));

        // The festival's live mode starts: the next periodic refresh shows the day's shows.
        database.execSQL("UPDATE Config SET value = '1' WHERE key = 'discover_during_mode'");
        ReflectionHelpers.setStaticField(GOConfigManager.class, "instance", null);
        new DiscoverRefreshRunnable(fragment).run();
        ScheduleScreens.settle();

        assertTrue(hasDayHeader(fragment.adapter));
    }

    @Test
    public void venueGridNoticesTheFestivalEndingWhileOpen() {
        SQLiteDatabase database = GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        GOOneFragmentActivity activity = ScheduleScreens.open(VenueDiscoverFragment.class, null);
        DiscoverFragment fragment = (DiscoverFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("discover_header_beforeduring_en", ((FestivalHeaderModel) fragment.adapter.models.get(0)).imageName);

        // The festival ended yesterday: the next periodic refresh shows the "after" header.
        database.execSQL("UPDATE Config SET value = date('now', 'localtime', '-1 day') WHERE key = 'event_date_end'");
        ReflectionHelpers.setStaticField(GOConfigManager.class, "instance", null);
        new DiscoverRefreshRunnable(fragment).run();
        ScheduleScreens.settle();

        assertEquals("discover_header_after_en", ((FestivalHeaderModel) fragment.adapter.models.get(0)).imageName);
    }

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
        CellModel previous = (CellModel) adapter.models.get(2);
        previous.playerButtonStatus = 1;
        adapter.playingCellPosition = 2;
        adapter.setPlayButtonListener(new DiscoverAdapter.PlayButtonClickListener() {
            @Override
            public void onStartNew(CellModel model) {
            }

            @Override
            public void onToggleCurrent() {
            }
        });
        int nextPosition = 3;
        while (!(adapter.models.get(nextPosition) instanceof CellModel)) {
            nextPosition++;
        }
        CellModel next = (CellModel) adapter.models.get(nextPosition);
        next.audioUrl = "https://soundcloud.com/sample/track";
        next.audioType = com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType.AudioTypeSoundcloud;

        RecyclerView grid = activity.findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        adapter.notifyItemChanged(nextPosition);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(nextPosition).itemView.findViewById(R.id.discover_cell_player_button).performClick();

        assertEquals(0, previous.playerButtonStatus);
        assertEquals(Integer.valueOf(nextPosition), adapter.playingCellPosition);
    }
}
