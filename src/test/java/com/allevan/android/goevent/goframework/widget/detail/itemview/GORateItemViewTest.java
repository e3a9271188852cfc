package com.allevan.android.goevent.goframework.widget.detail.itemview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * J25: rating a venue with the stars and Submit stores the stars and sends them to the rating
 * server, whose average then counts them; the row cannot be rated again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GORateItemViewTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @After
    public void forgetManagers() throws Exception {
        ScheduleScreens.forgetManagers();
    }

    @Test
    public void submittedStarsReachTheServer() throws Exception {
        GORateItemView view = new GORateItemView(RuntimeEnvironment.getApplication());
        view.setObject(new GORateItem(GOUtils.BaseType.VENUE, 1, 0, false));
        assertEquals(View.GONE, view.submitButton.getVisibility());

        view.ratingBar.setRating(4);
        assertEquals(View.VISIBLE, view.submitButton.getVisibility());
        view.submitButton.performClick();

        GORatingManager manager = GORatingManager.from(RuntimeEnvironment.getApplication());
        assertEquals(4, manager.getUserRating(GOUtils.BaseType.VENUE, 1));
        for (int i = 0; i < 100 && manager.getRating(GOUtils.BaseType.VENUE, 1).getVoterCount() != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(4f, manager.getRating(GOUtils.BaseType.VENUE, 1).getAverageRating(), 0.01f);
        assertEquals(true, view.ratingBar.isIndicator());
    }
}
