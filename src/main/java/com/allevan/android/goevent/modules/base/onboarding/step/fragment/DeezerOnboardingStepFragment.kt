/*
 * Onboarding step for the Deezer login: it counts as given when a valid Deezer session already
 * exists, so the onboarding can leave it out. The positive button starts a connection from the
 * step activity, and only the listener's onComplete moves on through stepDone.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.onboarding.step.view.DeezerOnboardingStepView
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

/**
 * Offers the Deezer login; the step is done once the user is connected. A failed login leaves the
 * step on screen.
 */
class DeezerOnboardingStepFragment : OnboardingStepFragment() {

    override fun hasPermission(context: Context): Boolean = GODeezer.from(context).isSessionValid

    override fun getMetricsViewName(): String = "/onboarding/deezer"

    override fun createStepView(): OnboardingStepView? = DeezerOnboardingStepView(this)

    override fun onPositiveButtonClicked() {
        GODeezer.from(requireContext()).connectToDeezer(getStepActivity(), object : AudioServiceConnectionListener {
            override fun onComplete(values: Bundle?) {
                stepDone()
            }

            // Nothing happens on error, so the user can tap again or take the negative button,
            // whose base behaviour still calls stepDone.
            override fun onError() {}
        })
    }
}
