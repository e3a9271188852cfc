/*
 * Adds the map's tile overlays on the first run that finds an overlay, and on later runs only
 * refreshes the tiles. Each run then updates the empty state. mapData must be non-null.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.model.TileOverlayOptions;

class TileOverlayUpdater implements Runnable {

    final GoogleMapFragment fragment;

    TileOverlayUpdater(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // While mapData has no overlay, nothing is added and tileOverlay stays null, so every run
        // repeats this check.
        if (fragment.tileOverlay == null) {
            if (fragment.mapData.hasOverlay()) {
                if (!fragment.mapData.hasGeolocatedBackground()) {
                    // Background tiles sit at zIndex 1 under the main overlay at 2, and are added
                    // only when there is no geolocated background. They are not kept in a field,
                    // so later runs never refresh them.
                    fragment.map.addTileOverlay(new TileOverlayOptions()
                            .tileProvider(fragment.backgroundTileProvider)
                            .zIndex(1));
                }
                fragment.tileOverlay = fragment.map.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(fragment.tileProvider)
                        .zIndex(2));
            }
        } else {
            // Clearing the cache makes the map request the tiles again from tileProvider.
            fragment.tileOverlay.clearTileCache();
        }

        // The empty state is shown only when there is neither an overlay nor a geolocated
        // background.
        fragment.showEmptyState(!fragment.mapData.hasOverlay() && !fragment.mapData.hasGeolocatedBackground());
    }
}
