/*
 * Timer task that ends the splash screen: it sets state 2 so the next step loads the ad, then
 * fades out the splash view.
 */
package com.allevan.android.goevent.root;

class SplashscreenTimeoutRunnable implements Runnable {
    final GOHomeActivity.State state;

    SplashscreenTimeoutRunnable(GOHomeActivity.State state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.currentState = 2;
        this.state.processNextState();
        this.state.dismissSplashscreen();
    }
}
