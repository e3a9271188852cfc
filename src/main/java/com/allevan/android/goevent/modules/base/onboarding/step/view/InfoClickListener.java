/*
 * Forwards a click on the info button to onInfoButtonClicked of the step view it was created for.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view;

import android.view.View;

final class InfoClickListener implements View.OnClickListener {
    final OnboardingStepView stepView;

    @Override
    public final void onClick(View view) {
        this.stepView.onInfoButtonClicked();
    }

    InfoClickListener(OnboardingStepView stepView) {
        super();
        this.stepView = stepView;
    }
}
