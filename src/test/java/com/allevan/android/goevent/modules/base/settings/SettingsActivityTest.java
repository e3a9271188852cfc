package com.allevan.android.goevent.modules.base.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen (opened from the right menu): a switch changes the setting the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    private static SettingsListFragment open(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    @Test
    public void soundSwitchTurnsTheSoundOff() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MultilineSwitchPreference sound = open(activity).findPreference(activity.getString(R.string.pref_sound));
        assertTrue(sound.isChecked());

        sound.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getSound(), true));
    }

    @Test
    public void closeDetectionSwitchOnClearsTheDisableFlag() {
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", Robolectric.buildActivity(SettingsActivity.class).get());
        prefs.edit().putBoolean(GOUtils.getColocatorDisable(), true).apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(GOColocatorManager.from(activity).isAvailable());
        MultilineSwitchPreference closeDetection = open(activity).findPreference(activity.getString(R.string.pref_colocator));
        assertFalse(closeDetection.isChecked());

        closeDetection.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closeDetection.isChecked());
        assertFalse(prefs.getBoolean(GOUtils.getColocatorDisable(), true));
    }
}
