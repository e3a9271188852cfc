package com.allevan.android.goevent.goframework.model;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;

import java.util.Date;

/**
 * A show as a venue's detail page lists it, read from the current row of a ShowsExtended query
 * (aliases Id, Title, Subtitle, PhotoSuffix, ObjectType, VenueTitle, VenueSubtitle, ShowDateStart,
 * ShowTimeStart, ShowDateEnd, ShowTimeEnd, Tags). Its id is the one the page gives (the show's
 * event or artist); rowId is the show's own row (ShowsExtended._id).
 */
public class Show {

    private final int id;
    private final int rowId;
    private final int objectType;
    private final String title;
    private final String subtitle;
    private final String photoSuffix;
    private final String venueTitle;
    private final String venueSubtitle;
    private final Date date;
    private final Date timeStart;
    private final Date dateEnd;
    private final Date timeEnd;
    private final String tags;

    public Show(Cursor cursor, int showId, Context context) {
        this.id = showId;
        this.rowId = GCCursor.getInt(cursor, "Id");
        this.objectType = GCCursor.getInt(cursor, "ObjectType");
        this.title = GCCursor.getString(cursor, "Title");
        this.subtitle = GCCursor.getString(cursor, "Subtitle");
        this.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
        this.venueTitle = GCCursor.getString(cursor, "VenueTitle");
        this.venueSubtitle = GCCursor.getString(cursor, "VenueSubtitle");
        this.date = GCCursor.getDate(cursor, "ShowDateStart");
        this.timeStart = GCCursor.getTime(cursor, "ShowTimeStart");
        this.dateEnd = GCCursor.getDate(cursor, "ShowDateEnd");
        this.timeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");
        this.tags = GCCursor.getString(cursor, "Tags");
    }

    public int getId() {
        return id;
    }

    public int getRowId() {
        return rowId;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhotoSuffix() {
        return photoSuffix;
    }

    public String getVenueTitle() {
        return venueTitle;
    }

    public String getVenueSubtitle() {
        return venueSubtitle;
    }

    /**
     * The festival day the show belongs to (ShowsExtended.ref_date).
     */
    public Date getDate() {
        return date;
    }

    /**
     * Start time; only its time fields are meant to be read.
     */
    public Date getTimeStart() {
        return timeStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public Date getTimeEnd() {
        return timeEnd;
    }

    public String getTags() {
        return tags;
    }
}
