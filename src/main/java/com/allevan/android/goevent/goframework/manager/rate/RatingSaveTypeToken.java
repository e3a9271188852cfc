/*
 * Gives Gson the full generic type of the nested rating map when the cache is serialized to stored
 * JSON.
 */
package com.allevan.android.goevent.goframework.manager.rate;

import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

import java.util.HashMap;

class RatingSaveTypeToken extends TypeToken<HashMap<Integer, HashMap<Integer, Rating>>> {

    final GORatingManager manager;

    RatingSaveTypeToken(GORatingManager ratingManager) {
        manager = ratingManager;
    }
}
