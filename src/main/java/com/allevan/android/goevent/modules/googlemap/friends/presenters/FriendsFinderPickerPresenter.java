package com.allevan.android.goevent.modules.googlemap.friends.presenters;

import android.app.Activity;

import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderPickerFragment;

import java.util.List;

/**
 * Between the friends picker and FriendsFinderManager: reads the setup state (location, Facebook,
 * sharing) for the view, passes the user's actions on, and refreshes the view on the manager's
 * events.
 */
public class FriendsFinderPickerPresenter implements FriendsFinderManager.FriendFinderManagerListener {

    private final FriendsFinderPickerFragment fragment;

    public FriendsFinderPickerPresenter(FriendsFinderPickerFragment fragment) {
        this.fragment = fragment;
    }

    private FriendsFinderManager getManager() {
        return FriendsFinderManager.from(fragment.getActivity());
    }

    public boolean isPostionSharingActivated() {
        return getManager().isFriendSharingActivated();
    }

    /**
     * Outside the friends finder's active period the list says that no friend is nearby instead of
     * asking the user to share.
     */
    public void updateViewState() {
        if (fragment.getActivity() == null) {
            return;
        }
        FriendsFinderManager manager = getManager();
        fragment.updatePopupViews(
                manager.isLocationProvidersEnabled(),
                manager.isLocationPermissionGranted(),
                manager.getFacebookFriendsFinderStatus() == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION,
                manager.isFriendSharingActivated(),
                !manager.isFriendFinderInActivePeriod());
    }

    public void facebookLogin() {
        getManager().loginFacebook(fragment.getActivity());
    }

    public void changePositionSharing(boolean isToBeEnabled) {
        getManager().setPositionSharing(isToBeEnabled);
    }

    public void updateFriendsList(List<Friend> friends) {
        fragment.updateFriendsList(friends, getManager().isFriendSharingActivated());
    }

    // region FriendFinderManagerListener (may be called from a worker thread)

    @Override
    public void onFriendsListUpdated(List<Friend> friendList) {
        if (fragment.getActivity() != null) {
            updateFriendsList(friendList);
        }
    }

    @Override
    public void onFriendsListUpdateError(int errorCode) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::updateViewState);
        }
    }

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::updateViewState);
        }
    }

    @Override
    public void onLocationProviderChanged() {
        updateViewState();
    }

    // endregion
}
