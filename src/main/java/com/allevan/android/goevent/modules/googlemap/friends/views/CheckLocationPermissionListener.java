/*
 * Click listener on the location instruction link that asks PermissionHelper to check
 * fine-location permission for the fragment's activity, with the outcome going to the fragment's
 * locationPermissionListener.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.Manifest;
import android.view.View;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 *  Click listener checking the location permission
 */
class CheckLocationPermissionListener implements View.OnClickListener {

    final FriendsFinderPickerFragment fragment;

    CheckLocationPermissionListener(FriendsFinderPickerFragment fragment){ this.fragment = fragment; };

    @Override
    public void onClick(View v) {
        // Reads the fragment field on every tap, so initView must have created
        // locationPermissionListener first, which it does just before attaching this listener.
        PermissionHelper.with(fragment.getActivity()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, fragment.locationPermissionListener);
    }
}
