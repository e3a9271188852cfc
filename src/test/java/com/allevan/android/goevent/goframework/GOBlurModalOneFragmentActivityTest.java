package com.allevan.android.goevent.goframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A blurred modal screen shows the fragment its intent names, with the given arguments, as the
 * active screen; its close button closes it.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOBlurModalOneFragmentActivityTest {

    public static class PlayerFragment extends GOFragment {
        @Override
        public String getMetricsViewName() {
            return "/player";
        }
    }

    @After
    public void forgetManagers() {
        for (Class<?> manager : new Class<?>[] {GOColorManager.class, GOImageManager.class, GOLocaleManager.class,
                GOMetricsManager.class, GOTextManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void showsNamedFragmentAndClosesFromCloseButton() {
        Bundle args = new Bundle();
        args.putString("url", "https://radio.example/live");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOBlurModalOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, PlayerFragment.class.getName())
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args);

        GOBlurModalOneFragmentActivity activity =
                Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(shown instanceof PlayerFragment);
        assertEquals("https://radio.example/live", shown.requireArguments().getString("url"));
        assertTrue(((GOFragment) shown).isActive());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.close).performClick();

        assertTrue(activity.isFinishing());
    }
}
