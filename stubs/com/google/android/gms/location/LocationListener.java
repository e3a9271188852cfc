// Stand-in for Play services' location listener (play-services-location needs Google Play
// services, which Robolectric lacks).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
