package com.allevan.android.goevent.modules.store.substate

import com.allevan.android.goevent.modules.store.SyncableStateType
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

/**
 * Free key/value pairs set by partners (for example the Deezer account level).
 */
data class CustomState(
        val custom: Map<String, String> = emptyMap()) : SyncableStateType() {

    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject {
        jsonObject.add("customState", context.serialize(this))
        return jsonObject
    }
}
