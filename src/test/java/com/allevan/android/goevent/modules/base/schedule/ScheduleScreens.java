package com.allevan.android.goevent.modules.base.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens schedule screens as the app opens a modal feature.
 */
public final class ScheduleScreens {

    private ScheduleScreens() {
    }

    public static GOOneFragmentActivity open(Class<? extends Fragment> fragment, Bundle args) {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, fragment, args)).setup().get();
        settle();
        return activity;
    }

    /** Lets the loaders (background threads) deliver and the main looper run what they posted. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
