/*
 * Once the map has finished loading, selects a given friend's marker by passing it to the
 * fragment's marker click handler.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.allevan.android.goevent.goframework.model.Friend;

class FriendMarkerSelectCallback implements GoogleMap.OnMapLoadedCallback {

    final GoogleMapFragment fragment;
    final Friend friend;

    FriendMarkerSelectCallback(GoogleMapFragment fragment, Friend friend) {
        this.fragment = fragment;
        this.friend = friend;
    }

    @Override
    public void onMapLoaded() {
        // friendMarkers is keyed by marker id. If the friend's id has no entry, the lookup returns
        // null and nothing is selected.
        if (fragment.friendMarkers.get(friend.getMarkerId()) != null) {
            fragment.onMarkerClick(fragment.friendMarkers.get(friend.getMarkerId()).getMarker());
        }
    }
}
