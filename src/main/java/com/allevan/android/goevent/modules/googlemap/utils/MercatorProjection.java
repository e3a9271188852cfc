package com.allevan.android.goevent.modules.googlemap.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Web-Mercator maths of the map tiles: where a coordinate falls in the tile grid of a zoom level
 * (2^zoom tiles on each side, x from the antimeridian eastwards, y from the north).
 */
public class MercatorProjection {

    /**
     * A position in tile units; the integer parts are the tile's x and y.
     */
    public static class GeoPoint {
        public double x;
        public double y;

        public GeoPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Latitudes are clamped to the Mercator limit (about 85.05 degrees) so the poles stay in the
     * grid.
     */
    public GeoPoint fromLatLngToTilePos(LatLng latLng, int zoom) {
        double tiles = Math.pow(2, zoom);
        double sinLatitude = Math.sin(Math.toRadians(latLng.latitude));
        sinLatitude = Math.min(Math.max(sinLatitude, -0.9999), 0.9999);
        double x = (latLng.longitude + 180.0) / 360.0 * tiles;
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * tiles;
        y = Math.min(Math.max(y, 0.0), Math.nextAfter(tiles, 0.0));
        return new GeoPoint(x, y);
    }
}
