/*
 * Tracks the device position for any number of registered listeners, keeps the best fix seen so
 * far, and turns positions into walking-time text and a nearest-venue metrics event.
 * registerProviders, reached through registerProvidersFor, adds a listener and asks
 * LocationManager for updates on every non-passive provider only when the listener list was empty.
 * Fixes from onLocationChanged and from provider caches all pass through isBetterLocation before
 * they replace lastLocation, and each change goes out to every tracking listener as a GeolocState
 * code. The class is a process-wide singleton, so lastLocation, the listener list and the request
 * throttle are shared by all callers.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.goframework.util.Time;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GOLocationManager
        implements GOManager, LocationListener {

    /**
     * Internal listener built once in the constructor; startPositionRequest tracks position with
     * it for metric requests.
     */
    LocationSimpleListener internalListener;
    private static GOLocationManager instance;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * creates the singleton.
     */
    private Handler handler = new Handler();
    /**
     * Activity handed to PermissionHelper; the tracking and permission methods dereference it, so
     * from() must have received a FragmentActivity before they are called. It is held weakly, so
     * the singleton does not keep the activity alive.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Minimum time between provider updates, passed to requestLocationUpdates together with a 10
     * meter minimum distance.
     */
    private static final long LOCATION_UPDATE_INTERVAL =
            Time.GD_SECOND * 15L;
    /**
     * Minimum gap between two unforced metric position requests.
     */
    private static final long USER_METRIC_INTERVAL =
            Time.GD_MINUTE * 30L;
    /**
     * Delay after which timeoutTask runs once a metric position request has started.
     */
    private static final long POSITION_REQUEST_TIMEOUT =
            Time.GD_SECOND * 30L;
    /**
     * Upper bound, in minutes, for showing a walking-time label; at 2500 meters per hour this is
     * 1250 meters.
     */
    public static final int MAX_WALK_TIME_TO_DISPLAY_INDICATOR = 30;
    /**
     * -1 means no metric request has been made yet, which lets the first one through.
     */
    private long lastRequestTime = -1;
    /**
     * Best fix so far as judged by isBetterLocation; cleared when its provider is disabled.
     */
    private Location lastLocation;
    final LocationManager locationManager;
    /**
     * Copy-on-write, so notifyListeners iterates over a snapshot and a listener can stop tracking
     * from inside update.
     */
    private CopyOnWriteArrayList<LocationSimpleListener> trackingListeners;

    /**
     * Codes passed to LocationSimpleListener.update; only ACCURATE_COORDINATES is sent with a
     * non-null location.
     */
    public interface GeolocState {

        /**
         * No location is available.
         */
        int NO_LOCATION_AVAILABLE = 1025;
        /**
         * It is waiting for the location. You can use it to display something like a loading icon.
         */
        int WAITING_FOR_LOCATION = 1026;
        /**
         * An accurate set of coordinates is now available.
         */
        int ACCURATE_COORDINATES = 1027;
    }

    public interface LocationSimpleListener {
        void update(final int geolocState, final Location location);
    }

    /**
     * The timeout task and the internal listener are both built around this instance.
     */
    private GOLocationManager(Context context) {
        this.trackingListeners = new CopyOnWriteArrayList<>();
        this.timeoutTask = new StopTrackingRunnable(this);
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        initListener(context);
    }

    /**
     * Only the first call's context builds the singleton; later calls only replace activityRef.
     */
    public static GOLocationManager from(Context context) {
        if (instance == null) {
            instance = new GOLocationManager(context);
        }
        if (context instanceof FragmentActivity) {
            instance.activityRef = new WeakReference<>((FragmentActivity) context);
        }
        return instance;
    }

    public GpsStatus getGpsStatus() {
        // Passing null lets LocationManager allocate a new GpsStatus on each call.
        return locationManager.getGpsStatus(null);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean isTrackingPosition(LocationSimpleListener listener) {
        return trackingListeners.contains(listener);
    }

    /**
     * Replaces the fix only when the new one beats it, so an older or less accurate fix is dropped
     * without notifying anyone.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            notifyListeners(GeolocState.ACCURATE_COORDINATES, location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        /*
         We remove the last location here ONLY if the provider disabled is the provider
         that is actually giving the location we're using.
        */
        if (provider == null || lastLocation == null || provider.equals(lastLocation.getProvider())) {
            // A null provider name or the absence of a current fix also takes this branch, so
            // listeners get NO_LOCATION_AVAILABLE in those cases too.
            lastLocation = null;
            notifyListeners(GeolocState.NO_LOCATION_AVAILABLE, null);
        }
    }

    /**
     * Nothing is read here directly; any use of the newly enabled provider happens in the
     * ProviderPermissionListener built with its name.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onProviderEnabled(String provider) {
        PermissionHelper.with(activityRef.get())
                .requestLocationPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        true,
                        new ProviderPermissionListener(this,
                                PermissionHelper.PermissionCode.LOCATION, provider)
                                                  );

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Runs the retrying overload first, then makes a second permission request whose callback
     * object holds the same listener.
     */
    public void startTrackingPosition(LocationSimpleListener listener) {
        startTrackingPosition(listener, true);
        PermissionHelper.with(activityRef.get())
                .requestLocationPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        true,
                        new LocationSimplePermissionListener(this,
                                PermissionHelper.PermissionCode.LOCATION, listener)
                                                  );

    }

    /**
     * The permission step runs only once the last listener is gone; removing a listener while
     * others remain has no further effect.
     */
    @SuppressLint("MissingPermission")
    public void stopTrackingPosition(final LocationSimpleListener listener) {
        trackingListeners.remove(listener);
        if (trackingListeners.size() == 0) {
            PermissionHelper.with(activityRef.get())
                    .requestLocationPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            false,
                            new LocationUpdatesPermissionListener(this,
                                                                  PermissionHelper.PermissionCode.LOCATION)
                                                      );
        }
    }

    /**
     * @param cameraPosition the position to walk to
     * @return a String for displaying in the UI
     */
    public String timeToWalkTo(LatLng cameraPosition, @NonNull FragmentActivity activity) {
        return timeForUserToWalk(getLastLocation(), cameraPosition, activity);
    }

    /**
     * Maps the minute count to display text: 0 gives text 106523, 1 to 30 gives quantity string
     * 106530 filled with the count, and anything else gives an empty string, including the
     * Integer.MAX_VALUE returned when location or permission is missing. For example 12 minutes
     * gives the form for 12, while 45 minutes gives "".
     */
    @NonNull
    public String timeForUserToWalk(Location origin, LatLng destination, @NonNull FragmentActivity activity) {
        int timeToWalkToVenue = walkingMinutes(origin, destination, activity);
        Context context = activity.getApplicationContext();
        return timeToWalkToVenue == 0 ?
                GOTextManager.from(context).getString(106523) :
                timeToWalkToVenue <= MAX_WALK_TIME_TO_DISPLAY_INDICATOR &&
                        timeToWalkToVenue > 0 ?
                        GOTextManager.from(context)
                                .getStringQuantity(106530,
                                        timeToWalkToVenue,
                                        timeToWalkToVenue) :
                        "";

    }

    @Override
    public void flush(Context context) {

    }

    /**
     * Raw minute count, or Integer.MAX_VALUE when no estimate is possible.
     */
    public int timeValueToWalkTo(LatLng cameraPosition, FragmentActivity activity) {
        return walkingMinutes(getLastLocation(), cameraPosition, activity);
    }

    /**
     * Goes through the thirty-minute throttle in startPositionRequest.
     */
    public void updateUserMetricPosition() {
        startPositionRequest(false);
    }

    // Entry points used by the helper classes of this package
    static void sendGeolocatedEventFor(GOLocationManager manager, Context context, Location location) {
        manager.sendGeolocatedEvent(context, location);
    }

    static void registerProvidersFor(GOLocationManager manager, LocationSimpleListener listener) {
        manager.registerProviders(listener);
    }

    /**
     * retryPermission is handed to PermissionHelper; the callback object carries the listener to
     * register.
     */
    public void startTrackingPosition(LocationSimpleListener listener, boolean retryPermission) {
        PermissionHelper.with(activityRef.get())
                .requestLocationPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        retryPermission,
                        new LocationSimpleRetryPermissionListener(this,
                                PermissionHelper.PermissionCode.LOCATION, listener)
                                                  );
    }

    static void updateFromProviderFor(GOLocationManager manager, String provider) {
        manager.updateFromProvider(provider);
    }

    /**
     * Guarded so the internal listener is built only once per instance.
     */
    private void initListener(Context context) {
        if (internalListener == null) {
            internalListener = new LocationAccuracyListener(this, context);
        }
    }

    /**
     * Starts a position request unless one was started recently, or always when forced.
     *
     * @param force whether to skip the check on the last request time
     */
    private void startPositionRequest(boolean force) {
        // Example: a request at time T blocks unforced calls until T plus thirty minutes, so a
        // call ten minutes later is ignored and a call thirty-one minutes later starts a new
        // request.
        if (force || lastRequestTime == -1 ||
                lastRequestTime + USER_METRIC_INTERVAL < System
                        .currentTimeMillis()) {
            lastRequestTime = System.currentTimeMillis();
            startTrackingPosition(internalListener);
            // Schedules timeoutTask to run POSITION_REQUEST_TIMEOUT after tracking starts.
            handler.postDelayed(timeoutTask, POSITION_REQUEST_TIMEOUT);
        }
    }

    /**
     * Finds the closest venue within 65 meters of the fix and reports it, along with the raw
     * coordinates, as a "geolocated" metrics event.
     */
    private void sendGeolocatedEvent(Context context, Location location) {
        SQLiteDatabase database =
                GOSQLiteProvider.getInstance(context).getDatabase();
        // distanceBetween writes the distance in meters to index 0 and, when there is room, the
        // initial bearing to index 1; only index 0 is read.
        float[] results = new float[2];

        String title = null;
        int identifier = 0;

        Cursor cursor = GCSQLiteUtils
                .rawQuery(database, "SELECT Venues._id              AS Id, " +
                        "Venues.title            AS Title, " +
                        "Venues.gps_latitude     AS Latitude, " +
                        "Venues.gps_longitude    AS Longitude FROM Venues " +
                        "WHERE Venues.gps_latitude IS NOT NULL AND " +
                        "Venues.gps_longitude IS NOT NULL");
        if (cursor != null) {
            // -1 marks that no venue has matched yet.
            float closest = -1;
            while (cursor.moveToNext()) {
                double latitude = GCCursor.getDouble(cursor, "Latitude");
                double longitude = GCCursor.getDouble(cursor, "Longitude");
                float distance;
                Location.distanceBetween(location.getLatitude(),
                        location.getLongitude(), latitude, longitude, results);

                // Truncated to whole meters, so 64.9 becomes 64 and still passes the 65 meter
                // test.
                distance = (int) results[0];
                // Example: venues at 40.7 m and 20.3 m become 40 and 20, so the second one wins; a
                // venue at 70 m is never picked.
                if (distance < 65.0F &&
                        (distance < closest || closest == -1)) {
                    closest = distance;
                    identifier = GCCursor.getInt(cursor, "Id");
                    title = GCCursor.getString(cursor, "Title");
                }
            }
            cursor.close();
        }
        // When no venue qualified, or the query gave no cursor, the event carries identifier 0 and
        // a null title.
        Bundle args = new Bundle();
        args.putString("event_gps_lat", Double.toString(location.getLatitude()));
        args.putString("event_gps_long", Double
                .toString(location.getLongitude()));
        args.putInt("event_identifier", identifier);
        args.putString("event_title", title);
        GOMetricsManager.from(context)
                .sendUserEvent("geolocated", args);
    }

    /**
     * Adds the listener, registers for updates only if nobody was tracking before, and then
     * notifies every tracking listener, not just the new one, of the resulting state.
     */
    private void registerProviders(LocationSimpleListener listener) {
        /*
        We only will request location updates if we weren't already doing so.
        If there was already some listeners, we consider the location update calls to be
        registered and just wait for the current updates to give us the result
        */
        boolean willRequestUpdates = trackingListeners.size() == 0;
        // Adding the new listener
        trackingListeners.addIfAbsent(listener);

        /*
        We get all location providers except the passive one.
        Using this we can adjust the location state we want to send.
        */
        List<String> allEnabledProviders = locationManager.getProviders(false);
        // getProviders(false) also returns disabled providers, which is why each one is checked
        // with isProviderEnabled in the loop.
        allEnabledProviders.remove(LocationManager.PASSIVE_PROVIDER);


        // Only the first provider whose cached fix beats lastLocation is taken; after that, the
        // remaining providers' caches are not read.
        boolean gettingLocationFromCache = false;
        boolean oneProviderEnabled = false;
        boolean noProvider = allEnabledProviders.size() == 0;
        if (noProvider) {
            // If there is no location provider, we only notify for no location.
            notifyListeners(GeolocState.NO_LOCATION_AVAILABLE, null);
        } else {
            // When registering, updates are requested for every listed provider, whether or not it
            // is enabled.
            for (String provider : allEnabledProviders) {
                // Whether there is one provider enabled in the list
                oneProviderEnabled |= locationManager.isProviderEnabled(provider);

                /*
                We get the location from cache if not already found for at least 1 provider.
                If it is the case, we consider we're getting the location from cache
                */
                if (!gettingLocationFromCache) {
                    Location providerLocation = locationManager
                            .getLastKnownLocation(provider);
                    if (providerLocation != null &&
                            isBetterLocation(providerLocation, lastLocation)) {
                        lastLocation = providerLocation;
                        gettingLocationFromCache = true;
                    }
                }

                // We register the provider if not already done.
                if (willRequestUpdates) {
                    // We now register the update for the provider
                    locationManager.requestLocationUpdates(provider,
                            LOCATION_UPDATE_INTERVAL, 10, this);

                }


            }
            /*
            If we have a location, we finally set the location as accurate.
            */
            if (lastLocation != null) {
                // lastLocation may come from the cache or from an earlier fix. When it is null,
                // gettingLocationFromCache is necessarily false, so both WAITING branches depend
                // only on whether a provider is enabled; with none enabled, listeners get
                // NO_LOCATION_AVAILABLE.
                notifyListeners(GeolocState.ACCURATE_COORDINATES, lastLocation);
            } else if (!gettingLocationFromCache && oneProviderEnabled) {
                // If no location came from cache but a provider is enabled, we notify for a location wait
                notifyListeners(GeolocState.WAITING_FOR_LOCATION, null);
            } else if (oneProviderEnabled) {
                /*
                Even if we didn't found a location, we at least have a source for location we
                we will use. We notify for a location wait.
                */
                notifyListeners(GeolocState.WAITING_FOR_LOCATION, null);
            } else {
                // If we didn't found a source and we didn't get the location
                // from cache, we notify for no location
                notifyListeners(GeolocState.NO_LOCATION_AVAILABLE, null);
            }

        }

    }

    /**
     * Calls each listener in turn on the caller's thread.
     */
    private void notifyListeners(int geoLocState, Location location) {
        for (LocationSimpleListener listener : trackingListeners) {
            listener.update(geoLocState, location);
        }
    }

    /**
     * A better cached fix is sent as ACCURATE_COORDINATES; a missing cached fix sends
     * WAITING_FOR_LOCATION only while nothing is known yet; a cached fix that is not better sends
     * nothing.
     */
    private void updateFromProvider(String provider) {
        Location updatedLocation = locationManager
                .getLastKnownLocation(provider);

        if (updatedLocation != null) {
            if (isBetterLocation(updatedLocation, lastLocation)) {
                lastLocation = updatedLocation;
                notifyListeners(GeolocState.ACCURATE_COORDINATES, lastLocation);
            }
        } else {
            if (lastLocation == null) {
                notifyListeners(GeolocState.WAITING_FOR_LOCATION, null);
            }
        }
    }

    /**
     * Decides by age first, then by accuracy. Any fix beats none, a fix more than two minutes
     * newer always wins, and one more than two minutes older always loses. Inside that window a
     * more accurate fix wins; a newer one wins if it is not less accurate, or if it is at most 50
     * meters less accurate and from the same provider.
     */
    private boolean isBetterLocation(Location location,
                                     Location currentBestLocation) {
        final int TWO_MINUTES = 1000 * 120;
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;

        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;

        boolean isMoreRecent = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Truncated to int, so an accuracy gap under one meter, such as 30.7 against 30.2, counts
        // as equal.
        int accuracyDelta =
                (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 50;

        boolean isFromSameProvider = providersMatch(location.getProvider(),
                currentBestLocation.getProvider());

        // Example: the current fix has 30 m accuracy and a new fix arrives 30 s later at 60 m,
        // giving a delta of 30; it wins only when both came from the same provider. At 90 m the
        // delta is 60, above 50, and the new fix loses.
        if (isMoreAccurate) {
            return true;
        } else if (isMoreRecent && !isLessAccurate) {
            return true;
        } else if (isMoreRecent && !isSignificantlyLessAccurate &&
                isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-tolerant equality: two null providers match, but a single null does not.
     */
    private boolean providersMatch(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Returns whole minutes at 2500 meters per hour, or Integer.MAX_VALUE when fine location
     * permission is missing or either point is null.
     */
    private int walkingMinutes(Location origin, LatLng cameraPosition,
                               FragmentActivity activity) {
        if (PermissionHelper.with(activity)
                .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                cameraPosition != null && origin != null) {
            float distanceMeters;
            float[] results = new float[1];
            Location.distanceBetween(origin
                            .getLatitude(),
                    origin.getLongitude(),
                    cameraPosition.latitude,
                    cameraPosition.longitude,
                    results);
            distanceMeters = results[0];
            // Minutes needed at a walking speed given in meters per hour
            distanceMeters *= 60;

            float speedInMetersH = 2500.0F;

            // Example: 1000 m becomes 60000, and 60000 / 2500 = 24 minutes; any distance under
            // 41.67 m gives 0.
            return (int) Math.floor(distanceMeters / speedInMetersH);
        } else {
            return Integer.MAX_VALUE;
        }
    }


    /**
     * Assigned in the constructor to a StopTrackingRunnable for this instance and posted by
     * startPositionRequest.
     */
    private Runnable timeoutTask;


}
