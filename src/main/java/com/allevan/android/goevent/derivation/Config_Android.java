package com.allevan.android.goevent.derivation;

/**
 * Build-time feature configuration of this festival's app.
 */
public final class Config_Android {

    private Config_Android() {
    }

    public static final class Features {

        public static final class Favorite {
            /** Shows are starred one by one; the reminders and favourite lists follow shows. */
            public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.Show;
        }
    }
}
