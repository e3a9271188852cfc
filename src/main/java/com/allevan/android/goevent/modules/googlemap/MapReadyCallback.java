/*
 * Runs once the GoogleMap is available. It stores the map on the fragment and installs tap,
 * long-press and camera listeners. It then lets the fragment initialise the map and its location,
 * and may add a search button.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class MapReadyCallback implements OnMapReadyCallback {

    final GoogleMapFragment fragment;

    MapReadyCallback(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        fragment.map = googleMap;
        fragment.map.setOnMapClickListener(new MapClickDeselectListener(this));
        fragment.map.setOnMapLongClickListener(new MapLongClickListener(this));
        fragment.map.setOnCameraChangeListener(fragment);
        fragment.initMap();
        fragment.updateMyLocation();
        // The search button is added only for a geolocated background with more than one venue
        // location. A single venue, a null list or null mapData skips it.
        if (fragment.mapData != null && fragment.mapData.hasGeolocatedBackground() && fragment.mapData.getVenueLocations() != null && fragment.mapData.getVenueLocations().size() > 1) {
            fragment.addSearchButton();
        }
    }
}
