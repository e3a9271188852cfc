package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.Locale;

/**
 * A venue pin on a Google map: the map marker plus the venue data its footer and detail need.
 * The pin is the venue's pin image, else its tag's image, else a default pin in the venue's pin
 * colour (or its tag's colour); a selected pin image is shown half as large again.
 */
public class GOMarker {

    /**
     * Venue tag images are named venuetag_&lt;tag id&gt;&lt;image suffix&gt;.
     */
    private static final String TAG_IMAGE_FORMAT = "venuetag_%d%s";
    private static final float SELECTED_SCALE = 1.5f;

    /**
     * Not stored (Gson skips it): a marker read back from storage has none until it is put on a
     * map again.
     */
    protected transient Marker marker;

    private int venueId = -1;
    private String venueTitle;
    private String venueSubtitle;
    private String venuePhotoSuffix;
    private int venueDetailType = SQLiteColumns.Venue.DetailType.NONE.getType();
    private boolean landmark;
    private GOTagManager.VenueTag tag;
    private String venuePinImage;
    private String venuePinColor;
    private boolean isRateable;
    private int venueSortOrder = Integer.MAX_VALUE;

    protected GOMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * A visible pin for a venue given by its infos (single-venue mode).
     */
    public static GOMarker create(GoogleMap map, VenueInfos venueInfos) {
        GOMarker goMarker = new GOMarker(map.addMarker(new MarkerOptions()
                .position(new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude()))
                .title(venueInfos.title)));
        goMarker.setVenueInfos(venueInfos);
        return goMarker;
    }

    /**
     * A hidden pin at the position; the caller fills in the venue and then shows it.
     */
    public static GOMarker create(GoogleMap map, LatLng position) {
        return new GOMarker(map.addMarker(new MarkerOptions().position(position).visible(false)));
    }

    /**
     * The venue tag's image; null when the tag has no image suffix or the image is missing.
     */
    public static BitmapDrawable getTagDrawable(Context context, int tagId, String imageSuffix) {
        if (TextUtils.isEmpty(imageSuffix)) {
            return null;
        }
        Bitmap bitmap = GOImageManager.from(context).getDesignBitmap(String.format(Locale.US, TAG_IMAGE_FORMAT, tagId, imageSuffix));
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    protected void setVenueInfos(VenueInfos venueInfos) {
        if (venueInfos.getVenueId() != null) {
            venueId = venueInfos.getVenueId();
        }
        venueTitle = venueInfos.title;
        venueSubtitle = venueInfos.subtitle;
        venuePhotoSuffix = venueInfos.photoSuffix;
        venuePinImage = venueInfos.pinImage;
        venuePinColor = venueInfos.pinColor;
        isRateable = venueInfos.rateable;
    }

    /**
     * The map marker's id, the key the map screen keeps its pins under.
     */
    public String getId() {
        return marker.getId();
    }

    public Marker getMarker() {
        return marker;
    }

    public void remove() {
        marker.remove();
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    public void setSelected(Context context, boolean selected) {
        marker.setIcon(getPinIcon(context, selected));
    }

    protected BitmapDescriptor getPinIcon(Context context, boolean selected) {
        Bitmap pin = null;
        if (!TextUtils.isEmpty(venuePinImage)) {
            pin = GOImageManager.from(context).getDesignBitmap(venuePinImage);
        } else if (tag != null) {
            BitmapDrawable tagDrawable = tag.getImageDrawable(context);
            pin = tagDrawable != null ? tagDrawable.getBitmap() : null;
        }
        if (pin != null) {
            return BitmapDescriptorFactory.fromBitmap(selected ? scale(pin) : pin);
        }
        return BitmapDescriptorFactory.defaultMarker(getPinHue());
    }

    /**
     * The hue of the pin colour, else of the tag's colour; red when neither is set.
     */
    private float getPinHue() {
        int color = 0;
        if (!TextUtils.isEmpty(venuePinColor)) {
            try {
                color = Color.parseColor(venuePinColor);
            } catch (IllegalArgumentException e) {
                color = 0;
            }
        }
        if (color == 0 && tag != null) {
            color = tag.getColor();
        }
        if (color == 0) {
            return BitmapDescriptorFactory.HUE_RED;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    protected static Bitmap scale(Bitmap pin) {
        return Bitmap.createScaledBitmap(pin, Math.round(pin.getWidth() * SELECTED_SCALE),
                Math.round(pin.getHeight() * SELECTED_SCALE), true);
    }

    /**
     * The tag's image for the footer; null without a tag or image.
     */
    public Drawable getTagFooterDrawable(Context context) {
        return tag != null ? tag.getImageDrawable(context) : null;
    }

    /**
     * Stable across reloads of the map's pins, unlike getId().
     */
    public String getSearchableId() {
        return "venue_" + venueId;
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public String getVenueTitle() {
        return venueTitle;
    }

    public void setVenueTitle(String venueTitle) {
        this.venueTitle = venueTitle;
    }

    public String getVenueSubtitle() {
        return venueSubtitle;
    }

    public void setVenueSubtitle(String venueSubtitle) {
        this.venueSubtitle = venueSubtitle;
    }

    public String getVenuePhotoSuffix() {
        return venuePhotoSuffix;
    }

    public void setVenuePhotoSuffix(String venuePhotoSuffix) {
        this.venuePhotoSuffix = venuePhotoSuffix;
    }

    /**
     * A SQLiteColumns.Venue.DetailType value; NONE until set.
     */
    public int getVenueDetailType() {
        return venueDetailType;
    }

    public void setVenueDetailType(int venueDetailType) {
        this.venueDetailType = venueDetailType;
    }

    public void setLandmark(boolean landmark) {
        this.landmark = landmark;
    }

    public void setTag(GOTagManager.VenueTag tag) {
        this.tag = tag;
    }

    public void setVenuePinImage(String venuePinImage) {
        this.venuePinImage = venuePinImage;
    }

    public void setVenuePinColor(String venuePinColor) {
        this.venuePinColor = venuePinColor;
    }

    public boolean getIsRateable() {
        return isRateable;
    }

    public void setIsRateable(boolean isRateable) {
        this.isRateable = isRateable;
    }

    /**
     * Integer.MAX_VALUE (last) until set.
     */
    public int getVenueSortOrder() {
        return venueSortOrder;
    }

    public void setVenueSortOrder(int venueSortOrder) {
        this.venueSortOrder = venueSortOrder;
    }

    /**
     * Pins of the same venue are equal, so a pin from an earlier load matches its new copy.
     */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((GOMarker) other).venueId == venueId;
    }

    @Override
    public int hashCode() {
        return venueId;
    }

    /**
     * What the map needs to show one venue outside any map of the app; it travels in the map
     * screen's arguments.
     */
    public static class VenueInfos implements Serializable {

        private final double latitude;
        private final double longitude;
        private final Integer venueId;
        final String title;
        final String subtitle;
        final String photoSuffix;
        final String pinImage;
        final String pinColor;
        final boolean rateable;

        public VenueInfos(double latitude, double longitude, Integer venueId, String title, String subtitle,
                          String photoSuffix, String pinImage, String pinColor, boolean rateable) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.title = title;
            this.subtitle = subtitle;
            this.photoSuffix = photoSuffix;
            this.pinImage = pinImage;
            this.pinColor = pinColor;
            this.rateable = rateable;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * Null for a place that is no venue.
         */
        public Integer getVenueId() {
            return venueId;
        }
    }
}
