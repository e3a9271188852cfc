/*
 * Subclassing TypeToken captures ArrayList<GOPersonalMarker>, the type GOMapManager.saveMarkers
 * passes to Gson when writing the marker list.
 */
package com.allevan.android.goevent.goframework.manager.map;

import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;

class PrefsMarkersWriteToken extends TypeToken<ArrayList<GOPersonalMarker>> {
    final GOMapManager manager;

    PrefsMarkersWriteToken(GOMapManager manager) {
        super();
        this.manager = manager;
    }
}
