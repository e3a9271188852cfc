/*
 * Keeps metrics identity in step with Facebook login. When the user disconnects, the metrics
 * manager's kissMetrics identity is cleared; connected and not-connected reports change nothing.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;

class FacebookIdentityListener implements GOFacebook.FacebookUserListener {
    final GOMetricsManager metricsManager;

    FacebookIdentityListener(GOMetricsManager metricsManager) {
        this.metricsManager = metricsManager;
    }
    @Override
    public void onUserConnected(Context context) {
    }
    @Override
    public void onUserDisconnected(Context context) {
        metricsManager.kissMetrics.clearIdentity();
    }
    @Override
    public void onUserNotConnected(Context context) {

    }
}
