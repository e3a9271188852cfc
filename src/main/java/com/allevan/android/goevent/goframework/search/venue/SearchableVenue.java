package com.allevan.android.goevent.goframework.search.venue;

import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A pin of the map screen as the map search lists it: a venue, a friend or a personal marker.
 * It travels to SearchActivity in a Bundle, so it keeps plain values; its id is the pin's
 * searchable id, by which the map finds the pin again.
 */
public class SearchableVenue implements Serializable {

    // Types as GoogleMapFragment.MarkerType: venue, friend, personal marker.
    private static final int TYPE_VENUE = 0;
    private static final int TYPE_FRIEND = 1;
    private static final int TYPE_PERSONAL = 2;

    private final String id;
    private final String title;
    private final int type;
    private final int sortOrder;
    private final double latitude;
    private final double longitude;

    public SearchableVenue(GOMarker marker) {
        this(marker.getSearchableId(), marker.getVenueTitle(), TYPE_VENUE, marker.getVenueSortOrder(), marker.getMarker().getPosition());
    }

    public SearchableVenue(GOPersonalMarker marker) {
        this(marker.getSearchableId(), marker.getVenueTitle(), TYPE_PERSONAL, 0, marker.getMarker().getPosition());
    }

    public SearchableVenue(FriendMarker marker) {
        this(marker.getSearchableId(), marker.getFriend().getName(), TYPE_FRIEND, 0, marker.getMarker().getPosition());
    }

    private SearchableVenue(String id, String title, int type, int sortOrder, LatLng position) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.sortOrder = sortOrder;
        this.latitude = position.latitude;
        this.longitude = position.longitude;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }
}
