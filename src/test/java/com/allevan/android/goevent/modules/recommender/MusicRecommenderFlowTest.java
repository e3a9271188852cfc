package com.allevan.android.goevent.modules.recommender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Error path: the user picks favourites as the source and waits through the analysis; with
 * the recommender server out of reach the screen tells so and no results are kept. (Results from
 * the app's start: AudioJobsFromStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicRecommenderFlowTest {

    @Rule
    public final LocalServerRule local = new LocalServerRule();

    @Test
    public void unreachableServerShowsTheError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GOFavoriteManager.from(context).edit().addBaseObject(GOUtils.BaseType.SHOW, 7, "The Night Owls").commit();
        System.setProperty(GCSyncService.SERVER_PROPERTY, "http://127.0.0.1:1");

        GOOneFragmentActivity activity = runRecommender(context);

        assertEquals(GOTextManager.from(context).getString(104603), ((TextView) activity.findViewById(R.id.body)).getText().toString());
        assertFalse(new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getBoolean(GOUtils.getMusicRecommenderHasResults(), true));
    }

    /** Welcome: favourites only, then continue; the analysis runs its service; results come. */
    private static GOOneFragmentActivity runRecommender(Context context) throws Exception {
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, MusicRecommenderWelcomeFragment.class)).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.check_favorites)).isChecked());
        ((CheckBox) activity.findViewById(R.id.check_facebook)).setChecked(false);
        Button button = activity.findViewById(R.id.btn_mr);
        button.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble_select_mode).getVisibility());
        button.performClick();

        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null);
        LocalServerRule.runStartedServices();
        // The analysis stays up 5 s (of the clock), then the results replace it.
        waitFor(() -> activity.findViewById(android.R.id.list) != null);
        return activity;
    }

    /** Lets time pass for the loaders' background work and the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
