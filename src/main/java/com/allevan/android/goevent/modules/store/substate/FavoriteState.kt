/*
 * Keeps the favourite show and artist ids as sets, so adding an id twice keeps one copy.
 * serializeTo writes the whole object under "favoritesState" through the given Gson context.
 */
package com.allevan.android.goevent.modules.store.substate

import com.allevan.android.goevent.modules.store.SyncableStateType
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

/**
 * Ids of the user's favourite shows and artists.
 */
data class FavoriteState(
        val favoriteShows: Set<Int> = emptySet(),
        val favoriteArtists: Set<Int> = emptySet()) : SyncableStateType() {

    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject {
        jsonObject.add("favoritesState", context.serialize(this))
        return jsonObject
    }
}
