package com.allevan.android.goevent.modules.store.substate

import com.allevan.android.goevent.modules.store.SyncableStateType
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

/**
 * The app's version, the network carrier and the user's profile (Facebook gender and age range).
 */
data class InfoState(
        val carrierName: String? = null,
        val versionName: String? = null,
        val versionCode: Int = 0,
        val gender: String? = null,
        val ageRange: String? = null) : SyncableStateType() {

    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject {
        jsonObject.add("infoState", context.serialize(this))
        return jsonObject
    }
}
