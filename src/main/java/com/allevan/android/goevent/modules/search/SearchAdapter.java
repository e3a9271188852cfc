/*
 * Fills a list of search results with one GOListViewCell per venue. A recycled view is reused only
 * when it already is such a cell. Each row shows the venue's title, with GOLocationManager's
 * walking time to the venue's position as the subtitle.
 */
package com.allevan.android.goevent.modules.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.List;

/**
 * The results of a map search: each pin's title with the walking time to it.
 */
class SearchAdapter extends ArrayAdapter<SearchableVenue> {

    private final SearchActivity activity;

    SearchAdapter(Context context, List<SearchableVenue> venues, SearchActivity activity) {
        // Resource id 0, since getView builds its own cells and never inflates one.
        super(context, 0, venues);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GOListViewCell cell = convertView instanceof GOListViewCell ? (GOListViewCell) convertView : new GOListViewCell(getContext());
        SearchableVenue venue = getItem(position);
        // The image is hidden on every call, for reused cells as well as new ones.
        cell.hideImageView();
        cell.setTitle(venue.getTitle());
        cell.setSubtitle(GOLocationManager.from(getContext()).timeToWalkTo(venue.getPosition(), activity));
        return cell;
    }
}
