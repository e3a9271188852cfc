/*
 * Forwards a click on the positive button to onPositiveButtonClicked of the parent fragment of its
 * step view.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
    final OnboardingStepView stepView;

    @Override public final void onClick(View view) {
        stepView.getParentFragment().onPositiveButtonClicked();
    }

    PositiveClickListener(OnboardingStepView stepView) {
        super();
        this.stepView = stepView;
    }
}
