/*
 * Forwards a click on the negative button to onNegativeButtonClicked of the parent fragment of its
 * step view.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
    final OnboardingStepView stepView;

    @Override
    public final void onClick(View view) {
        this.stepView.getParentFragment().onNegativeButtonClicked();
    }

    NegativeClickListener(OnboardingStepView stepView) {
        super();
        this.stepView = stepView;
    }
}
