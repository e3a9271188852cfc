package com.allevan.android.goevent.modules.timeline;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.DataProvider;

/**
 * Loads the shows of every day for the timeline (with the list's tag filter) and hands them to the
 * TimelineAdapter. Rows carry the shows lists' aliases plus ShowDateTimeStart and ShowDateTimeEnd
 * ('YYYY-MM-DD HH:MM:SS'; no end when the show has no end time).
 */
public class TimelineProvider extends DataProvider {

    public TimelineProvider(FragmentActivity activity, TimelineAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public String getRequest() {
        return "SELECT "
                + "ShowsExtended._id               AS Id, "
                + "ShowsExtended.object_type       AS ObjectType, "
                + "ShowsExtended.object_id         AS ObjectId, "
                + "ShowsExtended.object_title      AS Title, "
                + "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
                + "Venues._id                      AS VenueId, "
                + "Venues.title                    AS VenueTitle, "
                + "ShowsExtended.date_start        AS ShowDateStart, "
                + "ShowsExtended.time_start        AS ShowTimeStart, "
                + "ShowsExtended.date_end          AS ShowDateEnd, "
                + "ShowsExtended.time_end          AS ShowTimeEnd, "
                + "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, "
                + "CASE WHEN ShowsExtended.time_end IS NULL THEN NULL "
                + "ELSE DATETIME(IFNULL(ShowsExtended.date_end, ShowsExtended.date_start), ShowsExtended.time_end) END AS ShowDateTimeEnd, "
                + "ShowsExtended.ref_date          AS RefDate, "
                + "ShowsExtended.tags              AS Tags "
                + "FROM Venues, ShowsExtended "
                + "WHERE ShowsExtended.venue_id = Venues._id "
                + "AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## "
                + "ORDER BY Venues.sort_order IS NULL, Venues.sort_order, Venues.title COLLATE LOCALIZED ASC";
    }

    @Override
    public int getLoaderId() {
        // Apart from the lists' loaders (1, 2, 4, 5, 7, 8).
        return 9;
    }

    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true;
    }
}
