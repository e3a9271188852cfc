/*
 * Loads every venue with its show count and turns the result into the venue filter of
 * ShowsFullListFragment. onCreateLoader builds the SQL for the loader. onLoadFinished keeps only
 * venues that have shows and then takes one of three paths. With two or more venues it adds a
 * picker list to the fragment's filters. With exactly one venue that venue becomes the fixed
 * filter. Either way it ends by passing the filter to the fragment's provider and starting the
 * view setup and date loading.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.modules.base.schedule.show.VenueFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class VenueFilterLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final ShowsFullListFragment fragment;
    final View view;
    final ListTagFormatter formatter;

    VenueFilterLoaderCallbacks(ShowsFullListFragment fragment, View view, ListTagFormatter formatter) {
        this.fragment = fragment;
        this.view = view;
        this.formatter = formatter;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        List<GOFilterPickerItem> items = new ArrayList<>();

        if ((c != null)) {
            // Each row is one venue. NbObjects is the subquery count of Shows rows that point at
            // that venue.
            while (c.moveToNext()) {
                int id = GCCursor.getInt(c, "Id");
                String title = GCCursor.getString(c, "Title");
                boolean hasEvent = GCCursor.getInt(c, "NbObjects") > 0;

                // Venues without any show are left out, so they can neither be picked nor become
                // the forced filter.
                if (hasEvent) {

                    items.add(new VenueFilterItem(id, title));
                }
            }
        }

        // Only a real choice gets a picker. A null entry is put at index 0, ahead of the venues,
        // for example [null, A, B] for two venues.
        if (items.size() > 1) {
            items.add(0, null);

            GOFilterList filterList = new GOFilterList(
                    this.fragment.venueLabel,
                    GOTextManager.from(this.fragment.getContext()).getString(51304),
                    items);

            filterList.setDisplayItemColor(false);

            // Restores the previous venue selection, if any, as the list's current item.
            if (fragment.venueFilter != null) {
                filterList.setCurrentItem(fragment.venueFilter);
            }
            fragment.filters.add(filterList);

        } else if (items.size() == 1) {
            fragment.venueFilter = items.get(0);
        }
        // The filter buttons need at least two lists, since the two click listeners read
        // filters.get(0) and filters.get(1).
        if (fragment.filters.size() > 1) {
            fragment.setupFilterButtons();
        }

        ((ShowsFullListProvider) fragment.provider).setVenueFilter(fragment.venueFilter);
        // The provider has just been given venueFilter, which may still be null, before the views
        // are built and the dates load.
        fragment.initViewsAndLoadDates(this.view, (AbstractScheduleTagFormatter) this.formatter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // load all venues with their number of shows
        String query = String.format(Locale.US,
                "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable AS Rateable, CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN SUBSTR(LOWER(Venues.title), 5) ELSE LOWER(Venues.title) END AS TitleOrder, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##",
                0f, 0f, "");

        // The order string sorts by the article-free TitleOrder and then by Subtitle, both with
        // localized collation.
        return new GOSQLiteCursorLoader(this.fragment.getContext(), query, "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
                "", null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
