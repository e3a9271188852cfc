package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.modules.base.onboarding.DialogOnboardingListener;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener;
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView;

/**
 * One onboarding step: a page of the onboarding screen, or a dialog over another screen
 * (DialogFragment.show). Its view is the OnboardingStepView from createStepView, whose buttons
 * call onPositiveButtonClicked and onNegativeButtonClicked.
 */
public class OnboardingStepFragment extends DialogFragment {

    protected OnboardingStepView stepView;

    /**
     * True when what the step asks for is already given, so the onboarding leaves the step out.
     */
    public boolean hasPermission(@NonNull Context context) {
        return false;
    }

    @NonNull
    public String getMetricsViewName() {
        return "/onboarding";
    }

    /**
     * The step's view, not inflated yet; null for a step that makes its own view.
     */
    @Nullable
    protected OnboardingStepView createStepView() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        stepView = createStepView();
        if (stepView != null) {
            stepView.inflateOnboardingView();
        }
        return stepView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // As a dialog the step takes the whole screen, as it does in the onboarding.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GOMetricsManager.from(getContext()).sendView(getMetricsViewName());
    }

    public void onPositiveButtonClicked() {
        stepDone();
    }

    public void onNegativeButtonClicked() {
        stepDone();
    }

    /**
     * The step is over: the onboarding shows its next step; a dialog closes.
     */
    protected void stepDone() {
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else if (getActivity() instanceof OnboardingListener) {
            ((OnboardingListener) getActivity()).proceedToNextStep();
        }
    }

    /**
     * The activity the step asks from: the onboarding screen, or the screen under the dialog.
     */
    @Nullable
    protected FragmentActivity getStepActivity() {
        FragmentActivity host = getActivity();
        if (host instanceof OnboardingListener) {
            return ((OnboardingListener) host).getOnboardingActivity();
        }
        if (host instanceof DialogOnboardingListener) {
            return ((DialogOnboardingListener) host).getDialogOnboardingActivity();
        }
        return host;
    }

    /**
     * The context for the managers and the preferences, from the onboarding screen or the host.
     */
    @Nullable
    protected Context getStepContext() {
        FragmentActivity host = getActivity();
        if (host instanceof OnboardingListener) {
            return ((OnboardingListener) host).getOnboardingContext();
        }
        if (host instanceof DialogOnboardingListener) {
            return ((DialogOnboardingListener) host).getDialogOnboardingContext();
        }
        return host != null ? host.getApplicationContext() : null;
    }
}
