/*
 * Subclassing TypeToken captures ArrayList<GOPersonalMarker> so Gson can parse stored personal
 * markers in GOMapManager.loadMapsFromDatabase.
 */
package com.allevan.android.goevent.goframework.manager.map;

import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;

class MapMarkersTypeToken extends TypeToken<ArrayList<GOPersonalMarker>> {
    final GOMapManager manager;

    MapMarkersTypeToken(GOMapManager manager) {
        super();
        this.manager = manager;
    }
}
