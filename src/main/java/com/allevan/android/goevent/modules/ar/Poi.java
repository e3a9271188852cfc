/*
 * Point of interest holding an id, a button title, a geographic Location and a visible flag, plus
 * three cached values: bearing, inclination and distance. The getXFrom methods compute these live
 * from an observer Location through the platform Location API. The setXFrom methods store those
 * results in fields, and the plain getters later return the fields. A caller must therefore run
 * setBearingFrom, setDistanceFrom and setInclinationFrom for the current observer before reading
 * getBearing, getDistance or getInclination; until then they return 0.
 */
package com.allevan.android.goevent.modules.ar;

import android.location.Location;

public class Poi {

    private int id = 0;
    private String buttonTitle = null;

    private boolean visible = true;
    private Location location = null;

    /**
     * Cached bearing; when filled by setBearingFrom it holds Location.bearingTo's result, which is
     * in degrees.
     */
    private double azimutaltAngle = 0f;
    private double pitch = 0f;
    private double distance = 0f;

    public Poi(int id, String buttonTitle, double latitude, double longitude, double altitude) {
        this.id = id;
        this.buttonTitle = buttonTitle;
        location = new Location("AppProvider");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
    }

    public Poi(int id, String buttonTitle, double latitude, double longitude) {
        this(id, buttonTitle, latitude, longitude, 0f);

        // Clearing the altitude makes getInclinationFrom return 0 for this point, rather than
        // treating it as sitting at altitude 0.
        location.removeAltitude();
    }

    public Poi(int id, String buttonTitle, Location location) {
        this.id = id;
        this.buttonTitle = buttonTitle;
        this.location = location;
    }

    public double getBearing() {
        return azimutaltAngle;
    }

    public double getBearingFrom(Location location) {
        return location.bearingTo(this.location);

    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public double getDistance() {
        return distance;
    }

    public double getDistanceFrom(Location location) {
        return location.distanceTo(this.location);
    }

    public int getId() {
        return id;
    }

    public double getInclination() {
        return pitch;
    }

    // Elevation angle in radians; 0 when either location has no altitude.
    public double getInclinationFrom(Location location) {
        if (this.location.hasAltitude() && location.hasAltitude()) {
            // Example: a point 100 m above the observer and 1000 m away gives atan(0.1), about
            // 0.0997. At zero distance, h1/h2 is ±Infinity (atan ±PI/2), or NaN when both are 0.
            double h1 = this.location.getAltitude() - location.getAltitude();
            double h2 = location.distanceTo(this.location);
            return Math.atan(h1/h2);
        }
        else return 0;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBearing(double azimutaltAngle) {
        this.azimutaltAngle = azimutaltAngle;
    }

    public void setBearingFrom(Location location) {
        this.azimutaltAngle = getBearingFrom(location);
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistanceFrom(Location location) {
        this.distance = getDistanceFrom(location);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInclination(double pitch) {
        this.pitch = pitch;
    }

    public void setInclinationFrom(Location location) {
        this.pitch = getInclinationFrom(location);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
