// Stand-in for Google Maps' TileOverlay (play-services-maps needs Google Play services, which
// Robolectric lacks): keeps its provider and z-index; nothing is drawn, so there is no tile cache.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {

    private final TileProvider tileProvider;
    private final float zIndex;
    private final Collection<TileOverlay> holder;

    /** Made by GoogleMap.addTileOverlay; holder is the map's overlay list. */
    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> holder) {
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.holder = holder;
    }

    public void clearTileCache() {
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Stand-in only (the real overlay keeps its provider to itself), for tests. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        holder.remove(this);
    }
}
