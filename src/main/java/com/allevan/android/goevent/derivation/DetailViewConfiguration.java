package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The detail page of each object type (GOUtils.BaseType); it is opened with the arguments
 * "com.allevan.android.goevent.extra.GOEVENT_ID" (and "...GOEVENT_TYPE").
 * The pages are named by class name, as the screens showing them build them by reflection.
 */
public final class DetailViewConfiguration {

    private static final String OBJECT_DETAIL = "com.allevan.android.goevent.modules.base.schedule.ObjectDetailFragment";
    private static final String VENUE_DETAIL = "com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment";

    private DetailViewConfiguration() {
    }

    /**
     * ObjectDetailFragment for events and artists, VenueDetailFragment for venues; null for a
     * type without a detail page (or whose page is not in the build).
     */
    public static Class<? extends GOFragment> getDetailClassForType(int type) {
        switch (type) {
            case GOUtils.BaseType.EVENT:
            case GOUtils.BaseType.ARTIST:
                return detailClass(OBJECT_DETAIL);
            case GOUtils.BaseType.VENUE:
                return detailClass(VENUE_DETAIL);
            default:
                return null;
        }
    }

    private static Class<? extends GOFragment> detailClass(String className) {
        try {
            return Class.forName(className).asSubclass(GOFragment.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
