/*
 * Builds the blurred modal activity from an intent that names a test fragment by class and carries
 * an argument bundle. It then reads what the fragment manager holds in the R.id.fragment container
 * and clicks the close view. Database and singletons are cleared after each test so shared state
 * does not reach the next one.
 */
package com.allevan.android.goevent.goframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A blurred modal screen shows the fragment its intent names, with the given arguments, as the
 * active screen; its close button closes it.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOBlurModalOneFragmentActivityTest {

    /**
     * Minimal GOFragment that only supplies a metrics view name. It is public and static so the
     * fragment framework can create it from the class name in the intent.
     */
    public static class PlayerFragment extends GOFragment {
        @Override
        public String getMetricsViewName() {
            return "/player";
        }
    }

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void showsNamedFragmentAndClosesFromCloseButton() {
        Bundle args = new Bundle();
        args.putString("url", "https://radio.example/live");
        // The fragment is named by its class-name string, and its arguments travel as a nested
        // Bundle extra under a separate key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOBlurModalOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, PlayerFragment.class.getName())
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args);

        // setup() takes the activity through create, start, resume and visible, so the fragment is
        // attached and resumed before the assertions run.
        GOBlurModalOneFragmentActivity activity =
                Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(shown instanceof PlayerFragment);
        assertEquals("https://radio.example/live", shown.requireArguments().getString("url"));
        assertTrue(((GOFragment) shown).isActive());
        assertFalse(activity.isFinishing());

        // performClick runs the close view's listener at once, so isFinishing can be checked on
        // the next line.
        activity.findViewById(R.id.close).performClick();

        assertTrue(activity.isFinishing());
    }
}
