// Stand-in for Play services' FusedLocationProviderClient (play-services-location needs Google
// Play services, which Robolectric lacks): requests run on Android's LocationManager, and each fix
// reaches the PendingIntent, where LocationResult.extractResult reads it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        FusedLocations.request(context, request, intent);
    }

    public void removeLocationUpdates(PendingIntent intent) {
        FusedLocations.remove(context, intent);
    }
}
