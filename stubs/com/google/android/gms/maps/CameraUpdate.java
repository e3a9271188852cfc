// Stand-in for Google Maps' CameraUpdate (play-services-maps needs Google Play services, which
// Robolectric lacks): a camera move, worked out from the current camera and the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** Width and height are the map's size in dp. */
    abstract CameraPosition apply(CameraPosition current, float width, float height, float density);
}
