/*
 * Receives the Spotify login result during onboarding: success logs a partner metrics event and
 * advances to the next step, while failure is ignored, so the user stays on the current step.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

class SpotifyLoginListener implements GOSpotifyListener {
    final OnboardingActivity activity;

    SpotifyLoginListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionSucceed(int tokenExpirationSeconds) {
        GOMetricsManager.from(activity.getOnboardingContext()).sendEvent("partner", "spotify", "/welcomescreen/login", null);
        activity.proceedToNextStep();
    }

    @Override
    public void onConnectionFailed(int error) {
        //do nothing
    }
}
