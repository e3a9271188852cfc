package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager.OnBoardingManager;

/**
 * The friends-finder onboarding: shows the step of the current stage (location, then Facebook,
 * then sharing) as a child fragment, moves on when a step calls nextStage and closes its screen
 * once the stages are completed or the user dismisses it.
 */
public class FriendsFinderOnboardingFragment extends GOFragment {

    private static final String STEP_TAG = "friends_finder_onboarding_step";

    @Override
    public String getMetricsViewName() {
        return "/friend_finder_onboarding";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_finder_onboarding_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A re-created screen keeps the step the fragment manager restored.
        if (savedInstanceState == null) {
            showStage(OnBoardingManager.currentStage(getContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeStepListener();
    }

    /**
     * The current step is done: the next stage is stored and its step shown.
     */
    public void nextStage() {
        if (getContext() == null) {
            return;
        }
        showStage(OnBoardingManager.nextOnBoardingStage(getContext()));
    }

    /**
     * The user leaves the onboarding: it counts as completed and is not shown again.
     */
    public void dismissOnboarding() {
        if (getContext() != null) {
            OnBoardingManager.complete(getContext());
        }
        close();
    }

    /**
     * Location was allowed during the onboarding: position tracking starts as soon as every other
     * prerequisite is met.
     */
    public void setLocationGranted(boolean locationGranted) {
        if (locationGranted && getContext() != null) {
            FriendsFinderManager.from(getContext()).startMonitoringLocationIfNeeded();
        }
    }

    private void showStage(OnBoardingManager.Stage stage) {
        OnboardingStepFragment step = stage != null ? OnBoardingManager.Stage.getFragmentForStage(stage) : null;
        if (step == null) {
            close();
            return;
        }
        removeStepListener();
        // Steps that follow the manager's events (location providers) get them while shown.
        if (step instanceof FriendsFinderManager.FriendFinderManagerListener) {
            FriendsFinderManager.from(getContext()).addListener((FriendsFinderManager.FriendFinderManagerListener) step);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.friends_finder_onboarding_container, step, STEP_TAG)
                .commitAllowingStateLoss();
    }

    private void removeStepListener() {
        Fragment current = getChildFragmentManager().findFragmentByTag(STEP_TAG);
        if (current instanceof FriendsFinderManager.FriendFinderManagerListener && getContext() != null) {
            FriendsFinderManager.from(getContext()).removeListener((FriendsFinderManager.FriendFinderManagerListener) current);
        }
    }

    private void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
