/*
 * Holds a Spotify user's profile fields, together with the JSON key names for them and an enum for
 * the account product tier.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

public class GOSpotifyUser {

    /**
     * Key names of the profile JSON, one for each field below.
     */
    public interface JSONNodes {
        String COUNTRY = "country";
        String DISPLAY_NAME = "display_name";
        String EMAIL = "email";
        String ID = "id";
        String PRODUCT = "product";
        String URI = "uri";
    }

    /**
     * Product tier; toString yields the label, so PREMIUM prints as "premium".
     */
    public enum SPTProduct {
        FREE("free", 0),
        UNLIMITED("unlimited", 1),
        PREMIUM("premium", 2),
        UNKNOWN("unknown", 3);

        private String label;
        private int code;

        SPTProduct(String label, int code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * All fields are public and mutable; the constructor stores its arguments as given, nulls
     * included.
     */
    public String id = null;
    public String uri = null;
    public String emailAddress = null;
    public String country = null;
    public String displayName = null;
    public SPTProduct product = null;

    public GOSpotifyUser (String id, String uri, String emailAddress,
                   String country, String displayName, SPTProduct product) {
        this.id = id;
        this.uri = uri;
        this.emailAddress = emailAddress;
        this.country = country;
        this.displayName = displayName;
        this.product = product;
    }
}
