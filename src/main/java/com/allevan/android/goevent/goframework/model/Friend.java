package com.allevan.android.goevent.goframework.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/**
 * A friend seen by the friends finder: who they are, where they last shared their position and
 * when. It travels in intents, so the position is kept as plain numbers (LatLng is not
 * Serializable).
 */
public class Friend implements Serializable {

    private final String upid;
    private final String name;
    private final String picture;
    private final Double latitude;
    private final Double longitude;
    private final Date lastLocationUpdate;
    private String markerId;

    /**
     * details is not sent by the friends-finder service and is not kept; markerId is the id of
     * the friend's pin on the map, null until one is made.
     */
    public Friend(String upid, String name, String picture, String details, LatLng position,
                  Date lastLocationUpdate, String markerId) {
        this.upid = upid;
        this.name = name;
        this.picture = picture;
        this.latitude = position != null ? position.latitude : null;
        this.longitude = position != null ? position.longitude : null;
        this.lastLocationUpdate = lastLocationUpdate;
        this.markerId = markerId;
    }

    /**
     * The friend's user project id.
     */
    public String getUpid() {
        return upid;
    }

    public String getName() {
        return name;
    }

    /**
     * The picture's URL.
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Null when the friend shared no position.
     */
    public LatLng getPosition() {
        return latitude != null && longitude != null ? new LatLng(latitude, longitude) : null;
    }

    public Date getLastLocationUpdateDate() {
        return lastLocationUpdate;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }
}
