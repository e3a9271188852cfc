/*
 * Handles PermissionHelper's results for the location request and refreshes the view state through
 * the presenter after both a grant and a refusal. The explanationShown flag records whether the
 * permission was asked again through the explanation path, and it decides whether a refusal opens
 * the app's system details settings.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPickerPresenter;

/**
 *  Handles the location permission request results
 */
class LocationPermissionListener extends PermissionHelper.RequestPermissionListener {

    final FriendsFinderPickerFragment fragment;
    final FriendsFinderPickerPresenter presenter;

    /**
     * Null until the first callback; it becomes true after moreExplanationsNeeded and false after
     * any refusal.
     */
    private Boolean explanationShown = null;

    LocationPermissionListener(FriendsFinderPickerFragment fragment, PermissionHelper.PermissionCode code, FriendsFinderPickerPresenter presenter){
        super(code);

        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override
    public void moreExplanationsNeeded(String permission, int requestCode) {
        // Records that the permission is being asked for again directly through ActivityCompat.
        explanationShown = true;
        ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        presenter.updateViewState();
    }

    @Override
    public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {

        presenter.updateViewState();

        Intent intent = new Intent();
        // Settings open only when a refusal follows an earlier refusal with no explanation request
        // in between. The first refusal (null) and a refusal right after moreExplanationsNeeded
        // (true) do not open them.
        if(explanationShown != null && !explanationShown){
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the details screen at this app.
            intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
            fragment.getActivity().startActivity(intent);
        }
        explanationShown = false;
    }
}
