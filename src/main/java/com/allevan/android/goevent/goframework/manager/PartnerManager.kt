package com.allevan.android.goevent.goframework.manager

import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig

/**
 * The partner programme this build belongs to, and the onboarding that goes with it. This
 * festival's app is built for no partner.
 */
class PartnerManager private constructor() {

    /** Deezer partner build: the partner Deezer player and login in place of the basic ones. */
    val isDeezerPartner: Boolean = false

    /** Spotify partner build: the partner Spotify player in place of the basic one. */
    val isSpotifyPartner: Boolean = false

    val onboardingConfig: OnboardingConfig = OnboardingConfig()

    /** LNE partner build: partner ads, Quantcast, cookie and terms pages, newsletter step. */
    fun isLnePartner(): Boolean = false

    companion object {
        private var instance: PartnerManager? = null

        @JvmStatic
        fun getInstance(): PartnerManager = instance ?: PartnerManager().also { instance = it }
    }
}
