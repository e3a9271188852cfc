/*
 * Copies every column it needs from the cursor's current row in the constructor, so the caller
 * must position the cursor on a row first. Since the values are copied out, the Venue stays usable
 * after the cursor moves or closes. Each column is read by its alias through GCCursor. Coordinates
 * stay null rather than a number when their column is NULL. The numbered link and generic columns
 * are packed into lists that drop empty slots, while every other field is final and set once.
 */
package com.allevan.android.goevent.goframework.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue as its detail page shows it, read from the current row of a Venues query (aliases Id,
 * Title, Subtitle, PhotoCredit(2), PhotoSuffix(2), Latitude, Longitude, Description, Link1..6,
 * Generic1..6, Tags, PinImage, PinColor, Rateable).
 */
public class Venue {

    private final int id;
    private final String title;
    private final String subtitle;
    private final String photoCredit;
    private final String photoCredit2;
    private final String photoSuffix;
    private final String photoSuffix2;
    private final Double latitude;
    private final Double longitude;
    private final String description;
    /**
     * Filled only by the constructor; getLinks returns this list itself, not a copy, so a caller's
     * changes show in this venue. The same holds for generics and getGenerics.
     */
    private final List<String> links = new ArrayList<>();
    private final List<String> generics = new ArrayList<>();
    private final String tags;
    private final String pinImage;
    private final String pinColor;
    private final boolean rateable;

    public Venue(Cursor cursor, Context context) {
        this.id = GCCursor.getInt(cursor, "Id");
        this.title = GCCursor.getString(cursor, "Title");
        this.subtitle = GCCursor.getString(cursor, "Subtitle");
        this.photoCredit = GCCursor.getString(cursor, "PhotoCredit");
        this.photoCredit2 = GCCursor.getString(cursor, "PhotoCredit2");
        this.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
        this.photoSuffix2 = GCCursor.getString(cursor, "PhotoSuffix2");
        // isNull is checked first so that a missing coordinate becomes null, which callers can
        // tell apart from a real 0.0 latitude or longitude.
        this.latitude = GCCursor.isNull(cursor, "Latitude") ? null : GCCursor.getDouble(cursor, "Latitude");
        this.longitude = GCCursor.isNull(cursor, "Longitude") ? null : GCCursor.getDouble(cursor, "Longitude");
        this.description = GCCursor.getString(cursor, "Description");
        // Link i and Generic i are read in the same pass, but each list is filled on its own. For
        // example, with Link2 empty and Link3 set, links holds Link1 then Link3, so list positions
        // no longer match column numbers or the generics list.
        for (int i = 1; i <= 6; i++) {
            String link = GCCursor.getString(cursor, "Link" + i);
            // TextUtils.isEmpty is true for both null and "", so a NULL column and an empty string
            // are both left out.
            if (!TextUtils.isEmpty(link)) {
                links.add(link);
            }
            String generic = GCCursor.getString(cursor, "Generic" + i);
            if (!TextUtils.isEmpty(generic)) {
                generics.add(generic);
            }
        }
        this.tags = GCCursor.getString(cursor, "Tags");
        this.pinImage = GCCursor.getString(cursor, "PinImage");
        this.pinColor = GCCursor.getString(cursor, "PinColor");
        this.rateable = GCCursor.getBoolean(cursor, "Rateable");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhotoCredit() {
        return photoCredit;
    }

    public String getPhotoCredit2() {
        return photoCredit2;
    }

    public String getPhotoSuffix() {
        return photoSuffix;
    }

    public String getPhotoSuffix2() {
        return photoSuffix2;
    }

    /**
     * Null when the venue has no coordinates.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * HTML, or null.
     */
    public String getDescription() {
        return description;
    }

    /**
     * The non-empty Link1..Link6 URLs, in order.
     */
    public List<String> getLinks() {
        return links;
    }

    /**
     * The non-empty Generic1..Generic6 texts, in order.
     */
    public List<String> getGenerics() {
        return generics;
    }

    public String getTags() {
        return tags;
    }

    public String getPinImage() {
        return pinImage;
    }

    public String getPinColor() {
        return pinColor;
    }

    public boolean isRateable() {
        return rateable;
    }
}
