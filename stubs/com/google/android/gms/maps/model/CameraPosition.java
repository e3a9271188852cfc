// Stand-in for Google Maps' CameraPosition (play-services-maps needs Google Play services, which
// Robolectric lacks): plain data.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CameraPosition)) {
            return false;
        }
        CameraPosition o = (CameraPosition) other;
        return zoom == o.zoom && (target == null ? o.target == null : target.equals(o.target));
    }

    @Override
    public int hashCode() {
        return 31 * (target == null ? 0 : target.hashCode()) + Float.floatToIntBits(zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Builds with a null target, unlike Google Maps, whose CameraPosition rejects a null
         * target and also carries tilt and bearing.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
