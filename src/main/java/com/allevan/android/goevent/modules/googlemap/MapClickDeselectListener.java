/*
 * Handles a tap on empty map space by hiding the footer and clearing both selection slots the
 * fragment keeps. These are the selected venue or personal marker, and the selected friend marker
 * together with its friend.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickDeselectListener implements GoogleMap.OnMapClickListener {

    final MapReadyCallback mapReadyCallback;

    MapClickDeselectListener(MapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapReadyCallback.fragment.hideFooter();

        if (mapReadyCallback.fragment.mSelectedMarker != null) {
            // setSelected(false) is called before the reference is dropped, because once the field
            // is null this listener can no longer reach the marker.
            mapReadyCallback.fragment.mSelectedMarker.setSelected(mapReadyCallback.fragment.getActivity(), false);
            mapReadyCallback.fragment.mSelectedMarker = null;
        }
        if (mapReadyCallback.fragment.selectedFriendMarker != null) {
            mapReadyCallback.fragment.selectedFriendMarker.setSelected(false);
            mapReadyCallback.fragment.selectedFriendMarker = null;
            // selectedFriend is cleared along with its marker, so FriendMarkersUpdater no longer
            // re-selects that friend on its next run.
            mapReadyCallback.fragment.selectedFriend = null;
        }
    }
}
