package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView
import com.allevan.android.goevent.modules.base.onboarding.step.view.SpotifyOnboardingStepView

/**
 * Offers the Spotify login. Its result comes back to OnboardingActivity, whose SpotifyLoginListener
 * goes on to the next step once the user is connected; a failed login leaves the step on screen.
 */
class SpotifyOnboardingStepFragment : OnboardingStepFragment() {

    override fun hasPermission(context: Context): Boolean = GOSpotify.isTokenValid(context)

    override fun getMetricsViewName(): String = "/onboarding/spotify"

    override fun createStepView(): OnboardingStepView? = SpotifyOnboardingStepView(this)

    override fun onPositiveButtonClicked() {
        GOSpotify.login(getStepActivity())
    }
}
