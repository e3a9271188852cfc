/*
 * Base for substates that track change since last sync; new instances start dirty, and serializeTo
 * writes the substate into a given JSON object.
 */
package com.allevan.android.goevent.modules.store

import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.annotations.SerializedName

import org.rekotlin.StateType

abstract class SyncableStateType(
        @SerializedName("isDirty") public var isDirty: Boolean = true
) : StateType {
    public abstract fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject
}
