// Part of the Play services location stand-in (play-services-location needs Google Play services,
// which Robolectric lacks): the fused provider's requests, run on Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** High accuracy asks the GPS provider, any other priority the network provider. */
@SuppressWarnings("MissingPermission")
final class FusedLocations {

    private static final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    private FusedLocations() {
    }

    static String providerFor(LocationRequest request) {
        return request.priority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /** A listener asking again replaces its earlier request, as with the real provider. */
    static synchronized void request(Context context, LocationRequest request, LocationListener listener) {
        remove(context, listener);
        Forwarder forwarder = new Forwarder(context, listener, request.numUpdates());
        forwarders.put(listener, forwarder);
        locationManager(context).requestLocationUpdates(providerFor(request), request.minTime(),
                request.smallestDisplacement(), forwarder, Looper.getMainLooper());
    }

    static synchronized void remove(Context context, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager(context).removeUpdates(forwarder);
        }
    }

    /** Android's LocationManager sends each fix in the intent under KEY_LOCATION_CHANGED. */
    static void request(Context context, LocationRequest request, PendingIntent intent) {
        locationManager(context).requestLocationUpdates(providerFor(request), request.minTime(),
                request.smallestDisplacement(), intent);
    }

    static void remove(Context context, PendingIntent intent) {
        locationManager(context).removeUpdates(intent);
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Passes fixes on and stops after the request's number of updates. */
    private static final class Forwarder implements android.location.LocationListener {
        final Context context;
        final LocationListener listener;
        int updatesLeft;

        Forwarder(Context context, LocationListener listener, int numUpdates) {
            this.context = context;
            this.listener = listener;
            this.updatesLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (FusedLocations.class) {
                if (forwarders.get(listener) != this) {
                    return;
                }
                if (--updatesLeft <= 0) {
                    remove(context, listener);
                }
            }
            listener.onLocationChanged(location);
        }
    }
}
