/*
 * An immutable snapshot of the user's permission choices and language that can write itself into a
 * JSON object for syncing.
 */
package com.allevan.android.goevent.modules.store.substate

import com.allevan.android.goevent.modules.store.SyncableStateType
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

/**
 * The permissions the user gave and the language code; nothing is granted until told.
 */
data class SettingsState(
        val locationPermission: Location = Location.DENIED,
        val bluetoothPermission: Bluetooth = Bluetooth.OFF,
        val cameraPermission: Camera = Camera.DENIED,
        val notificationPermission: Boolean = false,
        val language: String = "eng") : SyncableStateType() {

    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject {
        // Adds the whole state, serialized by the Gson context, under "settingsState" and returns
        // the passed object itself, not a copy.
        jsonObject.add("settingsState", context.serialize(this))
        return jsonObject
    }
}
