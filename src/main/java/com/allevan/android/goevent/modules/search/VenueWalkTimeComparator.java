/*
 * Orders searchable venues by walk time, capped at 31, then by sort order when either venue has
 * type 0, then by title ignoring case.
 */
package com.allevan.android.goevent.modules.search;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;

import java.util.Comparator;

class VenueWalkTimeComparator implements Comparator<SearchableVenue> {
    final SearchActivity activity;
    final Context context;

    VenueWalkTimeComparator(final SearchActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int compare(SearchableVenue venue1, SearchableVenue venue2) {
        final GOLocationManager locationManager = GOLocationManager.from(this.context);
        // Times of 40 and 35 both cap to 31 and give 0, a tie; the difference is cast to int, so
        // with fractional times a gap below 1 also ties.
        int distance = (int) ((float) Math.min(locationManager.timeValueToWalkTo(venue1.getPosition(), activity), 31)
                - Math.min(locationManager.timeValueToWalkTo(venue2.getPosition(), activity), 31));
        if ((venue1.getType() == 0 || venue2.getType() == 0) && venue1.getSortOrder() != venue2.getSortOrder() && distance == 0) {

            distance = distance + (venue1.getSortOrder() - venue2.getSortOrder());
        }

        if (distance == 0) {
            // Last tie-break: equal walk time and sort order fall back to case-insensitive title
            // order.
            distance = distance + (venue1.getTitle().compareToIgnoreCase(venue2.getTitle()));
        }
        return distance;
    }
}
