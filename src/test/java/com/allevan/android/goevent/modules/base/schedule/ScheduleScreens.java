package com.allevan.android.goevent.modules.base.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens schedule screens as the app opens a modal feature, or as the user does from the left menu.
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

    /** Taps the left menu's cell of the feature and lets its screen load. */
    public static void openFromLeftMenu(MainMobileActivity activity, String feature) {
        activity.findViewById(R.id.left_drawer).findViewWithTag(feature).performClick();
        AppStart.idle(1000);
        settle();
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
