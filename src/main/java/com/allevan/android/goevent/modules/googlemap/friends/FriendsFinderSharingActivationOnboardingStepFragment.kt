/*
 * Offers to turn on position sharing during the friends-finder onboarding. It inflates its own
 * FacebookSharingOnboardingStepView, moves that view's guideline to 10% of the height, and returns
 * it in place of the base view. The negative button advances and leaves sharing untouched. The
 * positive button logs the choice and enables sharing before advancing. Both buttons cast the
 * parent to FriendsFinderOnboardingFragment, so the step depends on that host.
 */
package com.allevan.android.goevent.modules.googlemap.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.FacebookSharingOnboardingStepView
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment

class FriendsFinderSharingActivationOnboardingStepFragment : OnboardingStepFragment() {

    /**
     * This is null until onCreateView builds it, and it is the view handed back to the framework.
     */
    protected var mSharingOnBoardingStepView: FacebookSharingOnboardingStepView? = null


    /*
     *
     * LIFE
     *
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view the base returns is ignored; only the call's side effects remain.
        super.onCreateView(inflater, container, savedInstanceState)

        mSharingOnBoardingStepView = FacebookSharingOnboardingStepView(this)
        mSharingOnBoardingStepView?.inflateOnboardingView()

        // The guideline is looked up inside the custom view, and a missing one makes the cast
        // below throw.
        val guideline = mSharingOnBoardingStepView?.findViewById<Guideline>(R.id.onboarding_guideline)
        val layoutParams = guideline?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.guidePercent = 0.1f
        layoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        guideline.layoutParams = layoutParams

        return mSharingOnBoardingStepView

    }


    /*
     *
     * STEP
     *
     */
    public override fun getMetricsViewName(): String {
        return "/friend_finder_facebook_sharing"
    }

    /*
     *
     * BUTTONS
     *
     */
    public override fun onNegativeButtonClicked() {
        // Skipping still moves to the next stage; position sharing keeps whatever state it had.
        super.onNegativeButtonClicked()

        (parentFragment as FriendsFinderOnboardingFragment).nextStage()
    }

    public override fun onPositiveButtonClicked() {
        // Activation logs the event and switches sharing on as the map and the picker do (flag
        // stored, friends fetched, location monitoring started) before advancing.
        GOMetricsManager.from(parentFragment?.context).sendEvent(
            "feature_friends_finder",
            "activate_sharing",
            "onboarding",
            null
        )
        // Without a host context sharing is not switched on, yet the flow still advances.
        parentFragment?.context?.let {
            FriendsFinderManager.from(it).setPositionSharing(true)
        }

        (parentFragment as FriendsFinderOnboardingFragment).nextStage()
    }
}
