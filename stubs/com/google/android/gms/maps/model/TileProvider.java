// Stand-in for Google Maps' TileProvider (play-services-maps needs Google Play services, which
// Robolectric lacks).
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}
