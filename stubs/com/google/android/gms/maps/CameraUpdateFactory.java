// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps needs Google Play services,
// which Robolectric lacks): bounds are fitted with Web-Mercator maths on 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float width, float height, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float width, float height, float density) {
                // Builds the position from target and zoom only; the real update keeps the current
                // tilt and bearing.
                return new CameraPosition.Builder().target(latLng).zoom(current.zoom).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float width, float height, float density) {
                return new CameraPosition.Builder().target(latLng).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float width, float height, float density) {
                return new CameraPosition.Builder().target(current.target).zoom(zoom).build();
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside padding (px). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float width, float height, float density) {
                float inset = 2 * padding / density;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360;
                }
                double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
                double zoomX = fitZoom(width - inset, lngSpan / 360);
                double zoomY = fitZoom(height - inset, latSpan / (2 * Math.PI));
                // Zoom is capped at a fixed 21 here; the real limit depends on map type and place.
                float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).build();
            }
        };
    }

    private static double mercatorY(double latitude) {
        // Latitudes are clamped at 85 degrees here; the real Web-Mercator limit is about 85.05.
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    /** The zoom at which a span (as a fraction of the world) is size dp wide. */
    private static double fitZoom(float size, double worldFraction) {
        if (worldFraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(Math.max(1, size) / (256 * worldFraction)) / Math.log(2);
    }
}
