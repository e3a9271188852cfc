/*
 * Adds a visible, titled marker at the venue infos' position, fills the venue fields from the same
 * infos, and keeps the coordinates and map id in its own fields. The icon switches between two
 * personal pin designs instead of the venue image or colour. The searchable id, equals and
 * hashCode rest on the map id and stored coordinates, not the venue id.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.Bitmap;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.ImageNames;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A pin the user put on a map and named. GOMapManager stores it with Gson, so it keeps its own
 * position and map id; copies read back are equal to the pin they were saved from while its map,
 * position and title are the same.
 */
public class GOPersonalMarker extends GOMarker {

    private double latitude;
    private double longitude;
    private int mapId;

    /**
     * Private, so create is the only way in: only create sets the coordinates and map id.
     */
    private GOPersonalMarker(GoogleMap map, VenueInfos venueInfos) {
        super(map.addMarker(new MarkerOptions()
                .position(new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude()))
                .title(venueInfos.title)));
    }

    public static GOPersonalMarker create(GoogleMap map, VenueInfos venueInfos, int mapId) {
        GOPersonalMarker personalMarker = new GOPersonalMarker(map, venueInfos);
        personalMarker.setVenueInfos(venueInfos);
        // Copied from the infos rather than read from the marker, which is transient and absent on
        // a stored copy.
        personalMarker.latitude = venueInfos.getLatitude();
        personalMarker.longitude = venueInfos.getLongitude();
        personalMarker.mapId = mapId;
        return personalMarker;
    }

    /**
     * The personal pin design, its large form when selected.
     */
    @Override
    protected BitmapDescriptor getPinIcon(Context context, boolean selected) {
        // Nothing is scaled, unlike the base class: the selected state has its own large design. A
        // missing design falls back to the default marker.
        Bitmap pin = GOImageManager.from(context).getDesignBitmap(
                selected ? ImageNames.maps_personal_pin_center_large : ImageNames.maps_personal_pin_center);
        return pin != null ? BitmapDescriptorFactory.fromBitmap(pin) : BitmapDescriptorFactory.defaultMarker();
    }

    @Override
    public String getSearchableId() {
        // For example, map 3 at 48.85, 2.35 gives personal_3_48.85_2.35. The title is not part of
        // it.
        return "personal_" + mapId + "_" + latitude + "_" + longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMapId() {
        return mapId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GOPersonalMarker)) {
            return false;
        }
        GOPersonalMarker marker = (GOPersonalMarker) other;
        // Double.compare counts NaN as equal to itself and 0.0 as different from -0.0.
        return marker.mapId == mapId
                && Double.compare(marker.latitude, latitude) == 0
                && Double.compare(marker.longitude, longitude) == 0
                && (getVenueTitle() == null ? marker.getVenueTitle() == null : getVenueTitle().equals(marker.getVenueTitle()));
    }

    @Override
    public int hashCode() {
        // Leaves out the title, so pins that equals matches still hash alike. doubleToLongBits
        // splits 0.0 from -0.0, just as Double.compare does.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return mapId * 31 + (int) (bits ^ (bits >>> 32));
    }
}
