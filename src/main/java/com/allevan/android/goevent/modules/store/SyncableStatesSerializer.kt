/*
 * Builds a JSON object for the root state by letting each dirty syncable state write its own
 * content into one shared object. Clean states add nothing, so when no state is dirty the result
 * is an empty object.
 */
package com.allevan.android.goevent.modules.store

import com.github.salomonbrys.kotson.SerializerArg
import com.google.gson.JsonObject

internal object SyncableStatesSerializer : Function1<SerializerArg<RootState>, JsonObject> {
    override fun invoke(args: SerializerArg<RootState>): JsonObject {
        val json = JsonObject()

        // Only dirty syncable states are written out
        args.src.syncableStates.forEach { state ->
            if (state.isDirty) {
                state.serializeTo(json, args.context)
            }
        }

        return json
    }
}
