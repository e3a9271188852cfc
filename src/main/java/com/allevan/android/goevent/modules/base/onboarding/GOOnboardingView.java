/*
 * Builds the onboarding screen and walks the user through the configured step fragments that still
 * lack their permission. The constructor styles the layout, filters the steps and shows the first
 * step at once. Each later proceedToNextStep call advances a shared iterator over that filtered
 * list, moves the dot indicator and swaps the step fragment into the pager container. When the
 * iterator is exhausted, including when no step was left after filtering, the listener is told
 * onboarding is finished.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows the onboarding steps whose permission is not granted yet, one after another,
 * with a dot page indicator marking the current step.
 */

public class GOOnboardingView extends RelativeLayout {

    private OnboardingListener listener;
    private ArrayList<OnboardingStepFragment> steps = new ArrayList<>();
    /**
     * Created in loadSteps; proceedToNextStep depends on it, so it must not be called before
     * setUpViews has run.
     */
    private Iterator<OnboardingStepFragment> stepIterator;
    /**
     * Position of the shown step in steps; 0 also means the step appears without a slide
     * animation.
     */
    private int currentStepIndex = 0;
    private DotPageIndicatorView dotIndicator;
    private Context context;
    private FragmentManager fragmentManager;
    private GOImageManager imageManager;
    private GOColorManager colorManager;

    public GOOnboardingView(OnboardingListener listener, FragmentManager fragmentManager) {
        super(listener.getOnboardingContext());
        this.listener = listener;
        this.context = listener.getOnboardingContext();
        this.fragmentManager = fragmentManager;
        colorManager = GOColorManager.from(context);
        imageManager = GOImageManager.from(context);
        setUpViews();
    }

    private void loadSteps() {
        for (OnboardingStepFragment more : PartnerManager.Companion.getInstance().getOnboardingConfig().getOnboardingListFragments()) {
            boolean isGranted = more.hasPermission(listener.getOnboardingActivity());
            // Steps whose permission is already granted are skipped, so the dot count covers only
            // the remaining steps.
            if (!isGranted)
                steps.add(more);
        }
        stepIterator = steps.iterator();
    }

    private void setUpViews() {
        RelativeLayout.inflate(context, R.layout.onboarding, this);

        //set background color
        findViewById(R.id.onboarding_container).setBackgroundColor(colorManager.getColor("onboarding_background"));

        //set logo
        Drawable drawable = imageManager.getDesignDrawable("onboarding_festival_logo");
        // The logo appears only when a design drawable exists; otherwise the view keeps the
        // visibility the layout gives it.
        if (drawable != null) {
            ImageView logoView = (ImageView) findViewById(R.id.onboarding_logo);
            logoView.setImageDrawable(drawable);
            logoView.setVisibility(VISIBLE);
        }

        //set screen footer
        drawable = imageManager.getDesignDrawable("onboarding_footer_background");
        if (drawable != null){
            ImageView footerView = (ImageView) findViewById(R.id.onboarding_footer);
            footerView.setImageDrawable(drawable);
            footerView.setVisibility(VISIBLE);
        }

        // Steps must be loaded before the dot count is set and before the first step is shown
        // below.
        loadSteps();
        dotIndicator = (DotPageIndicatorView) findViewById(R.id.onboarding_page_indicator);

        // Alpha 127 of 255 makes the other dots about half as opaque as the current dot, which
        // uses the full main color.
        dotIndicator.setDotsColor(ColorUtils.setAlphaComponent(colorManager.getColor("onboarding_main_color"), 127));
        dotIndicator.setCurrentDotColor(colorManager.getColor("onboarding_main_color"));
        dotIndicator.setDotsCount(steps.size());
        // Shows the first remaining step; with an empty list this calls onboardingIsFinished while
        // the view is still being built.
        proceedToNextStep();
    }

    public void fragmentSwitcherWithAnimation() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentStepIndex > 0)
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        // The replace happens only when the inflated layout has the pager container;
        // commitAllowingStateLoss lets the swap go through even after the host's state was saved.
        if (findViewById(R.id.onboarding_pager) != null) {
            transaction.replace(R.id.onboarding_pager, steps.get(currentStepIndex));
            transaction.commitAllowingStateLoss();
        }
    }

    public void proceedToNextStep() {
        if (stepIterator.hasNext()) {
            OnboardingStepFragment oStepFragment = stepIterator.next();
            // For a filtered list [A, B, C], the second call returns B, giving index 1 for both
            // the indicator and the fragment switch.
            currentStepIndex = steps.indexOf(oStepFragment);
            dotIndicator.setCurrentDotIndex(currentStepIndex);
            fragmentSwitcherWithAnimation();
        } else { //finished
            listener.onboardingIsFinished();
        }
    }
}
