/*
 * Turns GOFacebook session events into FriendsFinderManager facebookStatus values, and calls
 * notifyFacebookStatusChanged after each change so the manager's listeners see it. On open it
 * checks the friends permission against the weakly held activity. Once permissions are ensured, it
 * posts a TokenRefreshTask that recomputes the status from the current access token.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;

import java.lang.ref.WeakReference;
import java.util.Arrays;

// session task updating the manager's facebook status on session events.
class FacebookSessionListener extends GOFacebook.FacebookSessionTask {

    /**
     * Weak, so this listener does not keep the activity from being garbage collected.
     */
    final WeakReference activityRef;
    final FriendsFinderManager manager;

    FacebookSessionListener(FriendsFinderManager manager, GOFacebook facebook, WeakReference activity) {
        super(facebook);
        this.manager = manager;
        this.activityRef = activity;
    }

    @Override
    public void sessionOpened(Context context) {
        // The result picks between the two opened states below.
        Boolean friendPermissionGiven = this.ensureReadPermissions((FragmentActivity)this.activityRef.get(), Arrays.asList(FriendsFinderManager.FRIENDS_PERMISSION));

        if (friendPermissionGiven) {
            manager.facebookStatus = FriendsFinderManager. FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
        } else {
            manager.facebookStatus = FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
        }
        manager.notifyFacebookStatusChanged();
    }

    @Override
    public void sessionClosed(Context context) {
        manager.facebookStatus = FriendsFinderManager.FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
        manager.notifyFacebookStatusChanged();
    }

    @Override
    public void permissionsEnsured(Context context) {
        // The Handler is bound to the calling thread's looper, so the status update runs after
        // this callback returns.
        new Handler().post(new TokenRefreshTask(this));
    }

    @Override
    public void permissionsDenied(Context context) {
        // A denial leaves the session open, only without the friends permission.
        manager.facebookStatus = FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
        manager.notifyFacebookStatusChanged();
    }
}
