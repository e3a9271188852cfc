// Stand-in for Play services' LocationRequest (play-services-location needs Google Play services,
// which Robolectric lacks): plain data read by the stand-in fused provider.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;
    private long fastestInterval = Long.MAX_VALUE;
    private float smallestDisplacement;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /** The shortest time between two updates that Android's LocationManager is asked for. */
    long minTime() {
        return Math.min(interval, fastestInterval);
    }

    float smallestDisplacement() {
        return smallestDisplacement;
    }

    int priority() {
        return priority;
    }

    int numUpdates() {
        return numUpdates;
    }
}
