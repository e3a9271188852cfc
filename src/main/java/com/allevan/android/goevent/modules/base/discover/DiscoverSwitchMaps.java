/*
 * Holds two lookup tables that turn an enum constant's ordinal into a small case number, so code
 * can switch on link types and schedule periods by index. Each table is sized to its enum's full
 * values() length, and every constant not assigned here keeps the default value 0.
 */
package com.allevan.android.goevent.modules.base.discover;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;

/**
 * Maps enum ordinals to switch case indexes.
 */
class DiscoverSwitchMaps {
    /**
     * Sized by values().length so any link type ordinal is a valid index; the six listed types get
     * 1 to 6 and the others read as 0.
     */
    static final int[] LINK_TYPE_SWITCH_MAP = new int[GOLinkRecognizer.LinkType.values().length];
    static final int[] SCHEDULE_PERIOD_SWITCH_MAP;

    static {
        // Each assignment sits in its own try so that a constant missing at run time only raises a
        // swallowed NoSuchFieldError: its slot stays 0 and the remaining entries are still filled.
        try {
            LINK_TYPE_SWITCH_MAP[GOLinkRecognizer.LinkType.APPLEMUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LINK_TYPE_SWITCH_MAP[GOLinkRecognizer.LinkType.DEEZER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LINK_TYPE_SWITCH_MAP[GOLinkRecognizer.LinkType.SOUNDCLOUD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            LINK_TYPE_SWITCH_MAP[GOLinkRecognizer.LinkType.TIDAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            LINK_TYPE_SWITCH_MAP[GOLinkRecognizer.LinkType.SPOTIFY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            LINK_TYPE_SWITCH_MAP[GOLinkRecognizer.LinkType.QOBUZ.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // A blank final must be assigned exactly once, so it is created here inside the static
        // block; During, Before and After then map to 1, 2 and 3.
        SCHEDULE_PERIOD_SWITCH_MAP = new int[Constants.GOSchedulePeriod.values().length];
        try {
            SCHEDULE_PERIOD_SWITCH_MAP[Constants.GOSchedulePeriod.During.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SCHEDULE_PERIOD_SWITCH_MAP[Constants.GOSchedulePeriod.Before.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SCHEDULE_PERIOD_SWITCH_MAP[Constants.GOSchedulePeriod.After.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
