/*
 * Builds the SQL for one day of shows joined to their venues, keeping only rows whose ref_date
 * equals the selected date. The query leaves the ##TAG_FILTER## and ##SORT_ORDER## placeholders
 * for the base provider to fill. It refuses to load while no date is set.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.Date;
import java.util.Locale;

public class ShowsDailyListProvider extends AdDataProvider {

    private Date selectedDate;

    public ShowsDailyListProvider(final FragmentActivity activity, final DataProvider.DataProviderListener listener) {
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

    /**
     * Loader id 7 is distinct from the 5 used by the full-list provider and the 4 used for the
     * venue filter.
     */
    @Override
    public int getLoaderId() {
        return 7;
    }

    @Override
    public String getRequest() {
        // The date string is wrapped in SQLite's date(), and this whole AND clause is inserted at
        // %1$s in the WHERE below.
        final String dateSelectionRequest = String.format(Locale.US,
                "AND ShowsExtended.ref_date = date('%1$s')", GCSQLiteUtils.sqliteDateString(selectedDate));

        // After String.format, 'the %%' becomes 'the %'. SUBSTR(..., 5) starts at the fifth
        // character, so "The Tempest" sorts as "tempest" in TitleOrder, and venues get the same
        // treatment in VenueTitleOrder. ORDER BY ends with TitleOrder, so any sort fragment placed
        // before it must end in a comma.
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
                        + "ORDER BY ##SORT_ORDER## TitleOrder COLLATE LOCALIZED ASC", dateSelectionRequest);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true;
    }

    /**
     * A null date blocks the load before the query is ever built, which is why the fragment sets a
     * date before each run.
     */
    @Override
    protected boolean loaderInfoIsValid() {
        return selectedDate != null && super.loaderInfoIsValid();
    }

    /**
     * Takes effect at the next run; setting the date alone does not reload.
     */
    public void setSelectedDate(final Date selectedDate) {
        this.selectedDate = selectedDate;
    }

}
