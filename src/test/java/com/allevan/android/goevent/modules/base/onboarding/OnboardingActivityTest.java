/*
 * Reads the onboarding step list from PartnerManager's config, then starts OnboardingActivity and
 * walks through each step's buttons in turn. The location step's positive button must request fine
 * location. A denial, delivered by hand through onRequestPermissionsResult, must set the
 * never-ask-again flag in the secure preferences and move on to the next step. Finally, the
 * Facebook step's negative button must end the activity.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This festival's onboarding asks for location, then offers the Facebook login. Allow location
 * brings the system prompt; a refusal the system will not ask again is kept as "never ask again",
 * and the onboarding goes on to the next step.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnboardingActivityTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void locationStepAsksThenKeepsAFinalRefusal() {
        List<Class<?>> steps = new ArrayList<>();
        // Collects the classes of the configured steps so their order can be compared as one list.
        for (OnboardingStepFragment step : PartnerManager.getInstance().getOnboardingConfig().getOnboardingListFragments()) {
            steps.add(step.getClass());
        }
        assertEquals(Arrays.asList(LocationOnboardingStepFragment.class, FacebookOnboardingStepFragment.class), steps);

        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertTrue(currentStep(activity) instanceof LocationOnboardingStepFragment);

        currentStep(activity).requireView().findViewById(R.id.onboarding_positive_button).performClick();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The shadow records what requestPermissions asked for; the array must hold
        // ACCESS_FINE_LOCATION alone.
        assertArrayEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Request code 0 with one permission and one matching denial, in the same order.
        activity.onRequestPermissionsResult(0, location, new int[] {PackageManager.PERMISSION_DENIED});
        // Runs the work the result posted to the main looper, so the step change is done before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Read back through a new SecureSharedPreferences on "goevent" with a default of false, so
        // true proves the flag was written.
        assertTrue(new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getLocationNeverAskAgain(), false));
        assertTrue(currentStep(activity) instanceof FacebookOnboardingStepFragment);

        currentStep(activity).requireView().findViewById(R.id.onboarding_negative_button).performClick();
        // isFinishing turns true once finish() has been called.
        assertTrue(activity.isFinishing());
    }

    /**
     * The fragment currently attached in the onboarding pager's container.
     */
    private static Fragment currentStep(OnboardingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
    }
}
