package com.allevan.android.goevent.modules.base.onboarding.config

import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.PrivacyOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SubscribeOnboardingStepFragment

/**
 * The onboarding steps of this build, in the order they are shown.
 */
class OnboardingConfig {

    /**
     * New step fragments on every call, so that a list can be handed to a fragment manager. The
     * privacy step comes first when it is activated; the newsletter step belongs to LNE builds.
     */
    fun getOnboardingListFragments(): List<OnboardingStepFragment> {
        val steps = mutableListOf<OnboardingStepFragment>()
        if (PrivacyHelper.isActivated()) {
            steps.add(PrivacyOnboardingStepFragment())
        }
        steps.add(LocationOnboardingStepFragment())
        steps.add(FacebookOnboardingStepFragment())
        if (PartnerManager.getInstance().isLnePartner()) {
            steps.add(SubscribeOnboardingStepFragment())
        }
        return steps
    }

    companion object {
        /** This festival's app has an onboarding. */
        @JvmStatic
        fun isEnabled(): Boolean = true
    }
}
