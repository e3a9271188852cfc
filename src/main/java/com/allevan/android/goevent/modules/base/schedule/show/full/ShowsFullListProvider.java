/*
 * Builds the SQL for every show in the schedule joined to its venue, with no date restriction, so
 * the full-list fragment can map each date to its first row through the RefDate column. An
 * optional venue choice narrows the rows to one venue. The ##TAG_FILTER## and ##SORT_ORDER##
 * placeholders are left for the base provider to fill.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.Locale;

public class ShowsFullListProvider extends AdDataProvider {

    /**
     * Null means all venues. It is set from the fragment's venue filter result and read when the
     * next request is built.
     */
    private GOFilterPickerItem venueFilter;

    public ShowsFullListProvider(final FragmentActivity activity, final DataProvider.DataProviderListener listener) {
        super(activity, listener);
    }

    @Override
    public Ad.AdDisplayPlace adDisplayPlace() {
        return Ad.AdDisplayPlace.Schedule;
    }

    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    public int getLoaderId() {
        // Distinct from the 7 used by the daily provider and the 4 used for the venue filter
        // loader.
        return 5;
    }

    @Override
    public String getRequest() {

        // %1$d needs an integral id from getId; id 12 gives "AND Venues._id = 12". With no filter,
        // the empty string drops the clause.
        final String venueFilterRequest = venueFilter != null ?
                String.format(Locale.US, "AND Venues._id = %1$d", venueFilter.getId()) : "";

        // Uses the same columns and ordering as the daily query, including TitleOrder, which drops
        // a leading "the " via SUBSTR from the fifth character; %% stays a literal % after
        // formatting.
        return String
                .format(Locale.US,
                "SELECT "
                        + "ShowsExtended._id               AS Id, "
                        + "ShowsExtended.object_type       AS ObjectType, "
                        + "ShowsExtended.object_id         AS ObjectId, "
                        + "ShowsExtended.object_title             AS Title, "
                        + "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
                        + "Venues._id                      AS VenueId, "
                        + "Venues.title                    AS VenueTitle, "
                        + "ShowsExtended.date_start        AS ShowDateStart, "
                        + "ShowsExtended.time_start        AS ShowTimeStart, "
                        + "ShowsExtended.date_end          AS ShowDateEnd, "
                        + "ShowsExtended.time_end          AS ShowTimeEnd, "
                        + "ShowsExtended.ref_date          AS RefDate, "
                        + "ShowsExtended.tags              AS Tags, "
                        + "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN SUBSTR(LOWER(ShowsExtended.object_title), 5) "
                        + "ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, "
                        + "CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN SUBSTR(LOWER(Venues.title), 5) "
                        + "ELSE LOWER(Venues.title) END AS VenueTitleOrder "
                        + "FROM Venues, ShowsExtended "
                        + "WHERE ShowsExtended.venue_id = Venues._id %1$s ##TAG_FILTER## "
                        + "ORDER BY ##SORT_ORDER## TitleOrder COLLATE LOCALIZED ASC", venueFilterRequest);
    }

    /**
     * Does not reload by itself; the fragment calls onSelectTagFilter after setting it.
     */
    public void setVenueFilter(final GOFilterPickerItem venueFilter) {
        this.venueFilter = venueFilter;
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true;
    }
}
