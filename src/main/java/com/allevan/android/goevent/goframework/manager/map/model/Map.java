package com.allevan.android.goevent.goframework.manager.map.model;

import android.util.SparseArray;

import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the Maps table, with the venue locations and personal markers GOMapManager adds to
 * it. Overlay zoom levels are Google Maps zooms; both are 0 for a map without an overlay.
 */
public class Map {

    private final int id;
    private final String name;
    private final boolean showGoogleMap;
    private final double centerLatitude;
    private final double centerLongitude;
    private final int centerRadius;
    private final boolean friendFinderActivated;
    private final int sortOrder;
    private final boolean hasOverlay;
    private final float overlayMinZoomLevel;
    private final float overlayMaxZoomLevel;
    private final String overlaySuffix;
    private final int zoomLevelForVenues;
    /**
     * Keyed by venue id.
     */
    private final SparseArray<VenueLocation> venueLocations = new SparseArray<>();
    private final List<GOPersonalMarker> personalMarkers = new ArrayList<>();

    public Map(int id, String name, boolean showGoogleMap, double centerLatitude, double centerLongitude,
               int centerRadius, boolean friendFinderActivated, int sortOrder, boolean hasOverlay,
               float overlayMinZoomLevel, float overlayMaxZoomLevel, String overlaySuffix, int zoomLevelForVenues) {
        this.id = id;
        this.name = name;
        this.showGoogleMap = showGoogleMap;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.centerRadius = centerRadius;
        this.friendFinderActivated = friendFinderActivated;
        this.sortOrder = sortOrder;
        this.hasOverlay = hasOverlay;
        this.overlayMinZoomLevel = overlayMinZoomLevel;
        this.overlayMaxZoomLevel = overlayMaxZoomLevel;
        this.overlaySuffix = overlaySuffix;
        this.zoomLevelForVenues = zoomLevelForVenues;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the map shows the Google base map under its venues.
     */
    public boolean hasGeolocatedBackground() {
        return showGoogleMap;
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /**
     * In metres.
     */
    public int getCenterRadius() {
        return centerRadius;
    }

    public boolean isFriendFinderActivated() {
        return friendFinderActivated;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * True when the map has image tiles to draw.
     */
    public boolean hasOverlay() {
        return hasOverlay;
    }

    /**
     * Same as hasOverlay().
     */
    public boolean isWithOverlay() {
        return hasOverlay;
    }

    public float getOverlayMinZoomLevel() {
        return overlayMinZoomLevel;
    }

    public float getOverlayMaxZoomLevel() {
        return overlayMaxZoomLevel;
    }

    public String getOverlaySuffix() {
        return overlaySuffix;
    }

    /**
     * The Google Maps zoom at which the venues are shown.
     */
    public int getZoomLevelForVenues() {
        return zoomLevelForVenues;
    }

    public SparseArray<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    /**
     * The list itself, so callers add and remove markers in place.
     */
    public List<GOPersonalMarker> getPersonalMarkers() {
        return personalMarkers;
    }
}
