package com.allevan.android.goevent.modules.googlemap.friends.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderFacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderLocationOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager.OnBoardingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The friends-finder onboarding opens on its first stage (location, not allowed here), moves to
 * the Facebook step when the location step is skipped, and once dismissed is completed for good.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsFinderOnboardingFragmentTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(FriendsFinderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void stepsFollowTheStages() {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, FriendsFinderOnboardingFragment.class, new Bundle())).setup().get();
        FriendsFinderOnboardingFragment onboarding = (FriendsFinderOnboardingFragment) activity.getSupportFragmentManager().getFragments().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(onboarding) instanceof FriendsFinderLocationOnboardingStepFragment);

        ((OnboardingStepFragment) step(onboarding)).onNegativeButtonClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(onboarding) instanceof FriendsFinderFacebookOnboardingStepFragment);

        onboarding.dismissOnboarding();
        assertTrue(activity.isFinishing());
        assertEquals(OnBoardingManager.Stage.COMPLETED, OnBoardingManager.currentStage(context));
    }

    private static Fragment step(FriendsFinderOnboardingFragment onboarding) {
        return onboarding.getChildFragmentManager().findFragmentById(R.id.friends_finder_onboarding_container);
    }
}
