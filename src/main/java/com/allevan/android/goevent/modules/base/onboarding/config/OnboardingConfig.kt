package com.allevan.android.goevent.modules.base.onboarding.config

import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.DeezerOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.PrivacyOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SpotifyOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SubscribeOnboardingStepFragment

/**
 * The onboarding steps of this build, in the order they are shown.
 */
class OnboardingConfig {

    /**
     * New step fragments on every call, so that a list can be handed to a fragment manager. The
     * privacy step comes first when it is activated; the Deezer and Spotify login steps belong to
     * those partners' builds, the newsletter step to LNE builds.
     */
    fun getOnboardingListFragments(): List<OnboardingStepFragment> {
        val steps = mutableListOf<OnboardingStepFragment>()
        if (PrivacyHelper.isActivated()) {
            steps.add(PrivacyOnboardingStepFragment())
        }
        steps.add(LocationOnboardingStepFragment())
        steps.add(FacebookOnboardingStepFragment())
        if (PartnerManager.getInstance().isDeezerPartner) {
            steps.add(DeezerOnboardingStepFragment())
        }
        if (PartnerManager.getInstance().isSpotifyPartner) {
            steps.add(SpotifyOnboardingStepFragment())
        }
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
