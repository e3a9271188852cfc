/*
 * Root state of the ReKotlin store, holding the four sub-states as val properties of one data
 * class, plus a Gson serializer that writes each sub-state under its own key through the
 * serialization context.
 */
package com.allevan.android.goevent.modules.store

import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.jsonSerializer
import com.google.gson.JsonSerializer
import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import org.rekotlin.StateType

data class RootState(
        val infoState : InfoState,
        val favoritesState : FavoriteState,
        val settingsState : SettingsState,
        val customState : CustomState) : StateType {

    /**
     * Multi-line form with one sub-state per line, which is what the state logging middleware
     * prints.
     */
    override fun toString() = """
            RootState(
                $infoState,
                $favoritesState,
                $settingsState,
                $customState
            )
        """.trimIndent()

}

/**
 * Each field is handed to context.serialize, so sub-states go through whatever adapters the Gson
 * instance has for their types; only these four keys are written.
 */
val rootStateSerializer: JsonSerializer<RootState> = jsonSerializer<RootState> {
    jsonObject(
            "infoState" to it.context.serialize(it.src.infoState),
            "favoritesState" to it.context.serialize(it.src.favoritesState),
            "settingsState" to it.context.serialize(it.src.settingsState),
            "customState" to it.context.serialize(it.src.customState))
}
