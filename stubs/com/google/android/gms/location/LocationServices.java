// Stand-in for Play services' LocationServices (play-services-location needs Google Play
// services, which Robolectric lacks): the fused provider runs on Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // Here the client needs no connection, unlike the real API, which throws while
            // disconnected.
            FusedLocations.request(client.getContext(), request, listener);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            FusedLocations.remove(client.getContext(), listener);
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        // The context is ignored here.
        return new GeofencingClient();
    }
}
