/*
 * Runnable that, when run, enables the continue button of the privacy onboarding step it was built
 * for.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

final class PrivacyStepRunnable implements Runnable {
    final PrivacyOnboardingStepFragment fragment;

    @Override public final void run() {
        fragment.enableContinueButton();
    }

    PrivacyStepRunnable(PrivacyOnboardingStepFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
