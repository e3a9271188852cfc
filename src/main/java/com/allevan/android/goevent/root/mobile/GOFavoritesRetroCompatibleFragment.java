/*
 * Replaces only loadFavorites, for favorites of type SHOW. A single query joins ShowsExtended to
 * Venues, orders by start date then start time, and gives each item a subtitle made of the day,
 * the start time and the venue. The parent's adapter, count broadcast and sharing text use these
 * items unchanged.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Favorites page of the right menu when favorites are shows (favorite mode Show): the favorite
 * shows in time order, each with its day, start time and venue.
 */
public class GOFavoritesRetroCompatibleFragment extends GOFavoritesFragment {

    @Override
    protected List<FavoriteItem> loadFavorites(Context context) {
        List<FavoriteItem> items = new ArrayList<>();
        Set<String> ids = GOFavoriteManager.from(context).getFavorites(GOUtils.BaseType.SHOW);
        // Returns an empty list without querying, since an IN clause needs at least one
        // placeholder.
        if (ids.isEmpty()) {
            return items;
        }
        // The LEFT JOIN keeps shows that have no venue; their Venues.title is null.
        String sql = "SELECT ShowsExtended._id, ShowsExtended.object_title, ShowsExtended.date_start, ShowsExtended.time_start, Venues.title"
                + " FROM ShowsExtended LEFT JOIN Venues ON Venues._id = ShowsExtended.venue_id"
                + " WHERE ShowsExtended._id IN (" + placeholders(ids.size()) + ")"
                + " ORDER BY ShowsExtended.date_start, ShowsExtended.time_start";
        // Dates are parsed with Locale.US so the digits parse in any device locale; the day name
        // follows the default locale, and the time follows the context's 12- or 24-hour setting.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        DateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(sql, ids.toArray(new String[0]));
        while (cursor.moveToNext()) {
            String when = "";
            try {
                // A missing or malformed date or time leaves when empty, and the show is still
                // listed.
                Date start = parser.parse(cursor.getString(2) + " " + cursor.getString(3));
                when = dayFormat.format(start) + " " + timeFormat.format(start);
            } catch (ParseException | NullPointerException e) {
                // no date: the venue alone
            }
            String venue = cursor.getString(4);
            // With no venue the subtitle is when, which may be empty; with no time it is the venue
            // alone; with both, e.g. "Sat 21:00" and "Main Stage", it is "Sat 21:00 - Main Stage".
            String subtitle = venue == null ? when : (when.isEmpty() ? venue : when + " - " + venue);
            items.add(new FavoriteItem(GOUtils.BaseType.SHOW, cursor.getInt(0), cursor.getString(1), subtitle));
        }
        cursor.close();
        return items;
    }
}
