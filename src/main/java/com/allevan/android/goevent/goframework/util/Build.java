package com.allevan.android.goevent.goframework.util;

import com.allevan.android.goevent.BuildConfig;

/**
 * Build-wide switches (not android.os.Build).
 */
public final class Build {

    private Build() {
    }

    /**
     * Release builds talk to the production servers, debug builds to the preprod ones.
     */
    public static boolean isServerProductionMode() {
        return !BuildConfig.DEBUG;
    }

    /**
     * True when the app runs under fastlane's screengrab (its library is then on the class path),
     * which takes the store screenshots.
     */
    public static boolean isScreengrabMode() {
        try {
            Class.forName("tools.fastlane.screengrab.Screengrab");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
