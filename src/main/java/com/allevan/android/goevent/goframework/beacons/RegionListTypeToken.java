/*
 * Captures ArrayList<GOBeaconRegion> as a runtime Type so Gson can build a list of regions from a
 * JSON array.
 */
package com.allevan.android.goevent.goframework.beacons;

import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;

import java.util.ArrayList;

class RegionListTypeToken extends TypeToken<ArrayList<GOBeaconRegion>> {

    final GOBeaconRegionProvider provider;

    RegionListTypeToken(GOBeaconRegionProvider regionProvider) {
        provider = regionProvider;
    }

}
