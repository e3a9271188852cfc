package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.ObjectDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

/**
 * The detail page of each object type (GOUtils.BaseType); it is opened with the arguments
 * "com.allevan.android.goevent.extra.GOEVENT_ID" (and "...GOEVENT_TYPE").
 */
public final class DetailViewConfiguration {

    private DetailViewConfiguration() {
    }

    /**
     * ObjectDetailFragment for events and artists, VenueDetailFragment for venues; null for a
     * type without a detail page.
     */
    public static Class<? extends GOFragment> getDetailClassForType(int type) {
        switch (type) {
            case GOUtils.BaseType.EVENT:
            case GOUtils.BaseType.ARTIST:
                return ObjectDetailFragment.class;
            case GOUtils.BaseType.VENUE:
                return VenueDetailFragment.class;
            default:
                return null;
        }
    }
}
