/*
 * Builds the query for one venue's schedule: every ShowsExtended row at the given venue, joined
 * with that venue's location, pin and rating columns. The venue id is fixed at construction and
 * inserted into the SQL by getRequest. The overrides give the base AdDataProvider its loader id, a
 * default object type and the flag that places the tag formatter in the WHERE condition.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;

import java.util.Locale;

public class VenueScheduleListProvider extends AdDataProvider {

    /**
     * The Venues._id that every row must match. Set once in the constructor.
     */
    private int venueId;

    public VenueScheduleListProvider(FragmentActivity activity, DataProvider.DataProviderListener listener, int venueId) {
        super(activity, listener);

        this.venueId = venueId;
    }

    @Override
    public int getLoaderId() {
        // A constant loader id, distinct per provider subclass, so the base class can tell its
        // loader apart.
        return 8;
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        // The query's ##TAG_FILTER## slot follows conditions already in WHERE, so the tag
        // condition is written as a WHERE part.
        return true;
    }

    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    public String getRequest() {
        String from;
        // Every show column is read through this table name, so swapping the source table is a
        // one-line change.
        from = "ShowsExtended";

        // %1$d takes venueId; with venueId 12 the condition reads "Venues._id = 12". The doubled
        // %% survives format as one SQL wildcard. Rows sort by ref_date, then date_start,
        // time_start and time_end, and finally by TitleOrder, with "the " stripped. NbObjects
        // counts every show at the venue, so it is the same on every row. TagType is the constant
        // 1.
        return String.format(Locale.US,
                "SELECT " +

                        from + ".object_type                       AS ObjectType, " +
                        from + ".object_id                         AS ObjectId, " +
                        from + ".object_title                             AS Title, " +
                        from + ".object_subtitle                          AS Subtitle, " +

                        from + ".object_photo_suffix AS PhotoSuffix, " +
                        "Venues.title                            AS VenueTitle, " +
                        "Venues.subtitle                         AS VenueSubtitle, " +

                        "Venues.gps_latitude                     AS Latitude, " +
                        "Venues.gps_longitude                    AS Longitude, " +
                        "Venues.pin_image                        AS PinImage, " +
                        "Venues.pin_color                        AS PinColor, " +
                        "Venues.is_rateable                      AS Rateable, " +

                        from + "._id                               AS Id, " +

                        from + ".ref_date                          AS ShowDateStart, " +
                        from + ".time_start                        AS ShowTimeStart, " +
                        from + ".date_end                          AS ShowDateEnd, " +
                        from + ".time_end                          AS ShowTimeEnd, " +

                        from + ".tags                              AS Tags, " +
                        "1                                               AS TagType, " +

                        "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
                        "CASE WHEN LOWER(" + from + ".object_title) LIKE 'the %%' THEN SUBSTR(LOWER(" + from + ".object_title), 5) ELSE LOWER(" + from + ".object_title) END AS TitleOrder " +

                        "FROM Venues, " +
                        from + " " +

                        "WHERE Venues._id = %1$d " +

                        "AND " + from + ".venue_id = Venues._id " +

                        "##TAG_FILTER## " +

                        "ORDER BY " + from + ".ref_date, " + from + ".date_start, " + from + ".time_start, " + from + ".time_end, TitleOrder COLLATE LOCALIZED ASC", venueId);
    }
}
