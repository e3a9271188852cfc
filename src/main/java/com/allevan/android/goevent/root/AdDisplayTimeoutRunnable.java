/*
 * Timer task that ends the interstitial ad: it jumps to state 4 and dismisses the ad, animating
 * only when onboarding is disabled.
 */
package com.allevan.android.goevent.root;

import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;

class AdDisplayTimeoutRunnable implements Runnable {
    final GOHomeActivity.State state;

    AdDisplayTimeoutRunnable(GOHomeActivity.State state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.currentState = 4;
        this.state.dismissAd(!OnboardingConfig.isEnabled());
    }
}
