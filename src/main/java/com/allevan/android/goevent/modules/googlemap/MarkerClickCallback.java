/*
 * Once the map has finished loading, selects one stored marker by passing its map marker to the
 * fragment's onMarkerClick.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.GoogleMap;

class MarkerClickCallback implements GoogleMap.OnMapLoadedCallback {

    final GoogleMapFragment fragment;
    final GOMarker marker;

    MarkerClickCallback(GoogleMapFragment fragment, GOMarker marker) {
        this.fragment = fragment;
        this.marker = marker;
    }

    @Override
    public void onMapLoaded() {
        fragment.onMarkerClick(marker.getMarker());
    }
}
