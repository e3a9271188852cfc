package com.allevan.android.goevent.goframework.manager.rate;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rating server's aggregates reach the manager, and the user's submitted stars change the
 * average it gets back. The test keeps to the classes it tests: a plain
 * Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GORatingManagerTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void submittedRatingChangesTheFetchedAverage() throws Exception {
        local.server.addRating(GOUtils.PluralName.ARTIST, 3, "another-fan", 2);

        GORatingManager manager = GORatingManager.from(RuntimeEnvironment.getApplication());
        Rating fetched = waitForVoters(manager, 1);
        assertEquals(2f, fetched.getAverageRating(), 0.01f);

        manager.submitRating(GOUtils.BaseType.ARTIST, 3, 4);
        Rating updated = waitForVoters(manager, 2);
        assertEquals(3f, updated.getAverageRating(), 0.01f);
        assertEquals(4, manager.getUserRating(GOUtils.BaseType.ARTIST, 3));
    }

    /** The requests run on OkHttp's threads: waits up to 5 s for the artist's voter count. */
    private static Rating waitForVoters(GORatingManager manager, int voters) throws InterruptedException {
        for (int i = 0; i < 100 && manager.getRating(GOUtils.BaseType.ARTIST, 3).getVoterCount() != voters; i++) {
            Thread.sleep(50);
        }
        return manager.getRating(GOUtils.BaseType.ARTIST, 3);
    }
}
