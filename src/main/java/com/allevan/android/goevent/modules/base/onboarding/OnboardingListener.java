package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The onboarding screen, as its view and its steps see it.
 */
public interface OnboardingListener {

    Context getOnboardingContext();

    AppCompatActivity getOnboardingActivity();

    /** Shows the next step whose permission is missing, or finishes when none is left. */
    void proceedToNextStep();

    void onboardingIsFinished();
}
