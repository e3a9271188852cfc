package com.allevan.android.goevent.goframework.manager.map.model;

/**
 * Where a venue stands on one map. The position overrides the venue's own GPS position on that
 * map.
 */
public class VenueLocation {

    private final int venueId;
    private final double latitudeOverride;
    private final double longitudeOverride;

    /**
     * mapId names the map the location belongs to; the map keeps its own locations, so it is not
     * stored here.
     */
    public VenueLocation(int mapId, int venueId, double latitude, double longitude) {
        this.venueId = venueId;
        this.latitudeOverride = latitude;
        this.longitudeOverride = longitude;
    }

    public int getVenueId() {
        return venueId;
    }

    public double getLatitudeOverride() {
        return latitudeOverride;
    }

    public double getLongitudeOverride() {
        return longitudeOverride;
    }
}
