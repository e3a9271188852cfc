/*
 * Recomputes the manager's facebook status from the current access token. FacebookSessionListener
 * posts it once permissions are ensured.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import com.facebook.AccessToken;

class TokenRefreshTask implements Runnable {
    final FacebookSessionListener sessionTask;

    TokenRefreshTask( FacebookSessionListener sessionTask ) {
        this.sessionTask = sessionTask;
    }

    @Override
    public void run() {

        // A null token yields OPENED_WITHOUT_FRIENDS_PERMISSION.
        sessionTask.manager.updateFacebookStatus(AccessToken.getCurrentAccessToken());
    }
}
