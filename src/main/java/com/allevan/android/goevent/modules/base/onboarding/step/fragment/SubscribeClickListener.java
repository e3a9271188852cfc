/*
 * Click handler for the subscribe step's checkboxes that enables the positive button when the
 * newsletter or partner checkbox is checked, and disables it otherwise.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView;

final class SubscribeClickListener implements View.OnClickListener {
    final SubscribeOnboardingStepFragment fragment;

    @Override
    public final void onClick(View view) {
        boolean enabled = false;
        Button button = null;
        // If the step view or its positive button is missing, the button state is left unchanged.
        OnboardingStepView stepView = fragment.stepView;
        if (stepView != null) {
            button = stepView.getPositiveButton();
            if (button != null) {
                boolean childChecked = false;
                ViewGroup newsletterGroup = fragment.newsletterCheckBox;
                if (newsletterGroup != null) {
                    // Each option group holds a child view with the checkbox id, looked up inside
                    // that group.
                    CheckBox newsletterCheckBox = (CheckBox) newsletterGroup.findViewById(R.id.checkbox);
                    if (newsletterCheckBox != null) {
                        childChecked = newsletterCheckBox.isChecked();
                        if (childChecked) {
                            enabled = true;
                        }
                    }
                }
                // The partner box is read only when the newsletter box did not already enable the
                // button: newsletter unchecked and partner checked gives enabled true, neither
                // checked gives false.
                if (!childChecked) {
                    ViewGroup partnerGroup = fragment.partnerCheckBox;
                    if (partnerGroup != null) {
                        CheckBox partnerCheckBox = (CheckBox) partnerGroup.findViewById(R.id.checkbox);
                        if (partnerCheckBox != null && partnerCheckBox.isChecked()) {
                            enabled = true;
                        }
                    }
                }
                button.setEnabled(enabled);
            }
        }
    }

    SubscribeClickListener(SubscribeOnboardingStepFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
