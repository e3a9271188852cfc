/*
 * Clears the fragment's zeroTileReached flag when the camera animation finishes and also when it
 * is cancelled, so the flag is reset however the animation ends.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.GoogleMap;

class CameraAnimationCallback implements GoogleMap.CancelableCallback {

    final GoogleMapFragment fragment;

    CameraAnimationCallback(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        fragment.zeroTileReached = false;
    }

    @Override
    public void onFinish() {
        fragment.zeroTileReached = false;
    }
}
