/*
 * Holds one advertisement as read by Gson: id, type, state, a start and end time, a weight, a link
 * and per-screen enable flags. The enum constants carry SerializedName strings, so their JSON
 * values are the numeric codes as text, and fromValue maps int codes back. getImage lazily builds
 * an image cache key from the type code, id, image suffix and current language code, then passes
 * it to the image manager.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.Locale;

public class Ad implements GOUtils.BaseType {
    public static int AD_ROW_INDEX = 2;
    public static int AD_DISCOVER_ROW_INDEX = 1;
    /**
     * Produces keys like ad_1_42_top_en for type 1, id 42, suffix top and language code en.
     */
    private static String imageFormat = "ad_%d_%d_%s_%s";

    @SerializedName("id")
    private int id;
    @SerializedName("ad_type")
    private AdType adType;
    @SerializedName("state")
    private AdState adState;
    @SerializedName("start_datetime")
    private Date startDateTime;
    @SerializedName("end_datetime")
    private Date endDateTime;
    @SerializedName("weight")
    private int weight;
    /**
     * Transient, so Gson neither reads nor writes it; it starts null and is filled in by getImage.
     */
    private transient String imageCacheKey;
    @SerializedName("image_suffix")
    private String imageSuffix;
    @SerializedName("link")
    private String link;
    @SerializedName("enabled_on_show_list")
    public Boolean shouldShowSchedule;
    @SerializedName("enabled_on_artist_list")
    public Boolean shouldShowArtists;
    @SerializedName("enabled_on_venue_list")
    public Boolean shouldShowVenues;
    @SerializedName("enabled_on_event_list")
    public Boolean shouldShowEvents;
    @SerializedName("enabled_on_discover_screen")
    public Boolean shouldShowDiscover;

    public Ad(int id, AdType adType, AdState adState, Date startDateTime, Date endDateTime,
              int weight, String imageName, String link) {
        this.id = id;
        this.adType = adType;
        this.adState = adState;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.weight = weight;
        this.imageCacheKey = null;
        this.imageSuffix = imageName;
        this.link = link;
    }

    public AdState getAdState() {
        return adState;
    }

    public AdType getAdType() {
        return adType;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public int getId() {
        return id;
    }

    public Drawable getImage(Context context) {
        // The key is built once and cached, so the language code from the first call is kept. If
        // the suffix or type is null, the key stays null and null is passed on.
        if (imageSuffix != null && adType != null && imageCacheKey == null) {
            // Locale.US keeps the %d digits ASCII whatever the device locale is.
            imageCacheKey = String.format(Locale.US, imageFormat, adType.getValue(),
                    id, imageSuffix,
                    GOLocaleManager.Companion.from(context).getLanguageStringCode());
        }
        return GOImageManager.from(context).getImageDrawable(imageCacheKey);
    }

    public String getLink() {
        return link;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int getBaseType() {
        return 8;
    }

    public enum AdType {
        /**
         * With these names Gson reads and writes the type as the string "1" or "2".
         */
        @SerializedName("1")
        Banner(1),
        @SerializedName("2")
        Interstitial(2);
        private int value;

        AdType(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code other than 1 or 2.
         */
        public static AdType fromValue(int value) {
            switch (value) {
                case 1:
                    return Banner;
                case 2:
                    return Interstitial;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdDisplayPlace {
        Undefined, Schedule, Artists, Venues, Events, Discover
    }

    public enum AdState {
        @SerializedName("0")
        Inactive(0),
        @SerializedName("1")
        Active(1),
        @SerializedName("2")
        Scheduled(2);
        private int value;

        AdState(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code outside 0 to 2.
         */
        public static AdState fromValue(int value) {
            switch (value) {
                case 0:
                    return Inactive;
                case 1:
                    return Active;
                case 2:
                    return Scheduled;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }
}
