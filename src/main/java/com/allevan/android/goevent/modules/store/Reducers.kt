/*
 * Reducers for the store's state tree: goeventReducer either installs a restored state wholesale
 * or builds a new RootState by running each sub-reducer on its own slice, then either cleans the
 * syncable sub-states or flags those that changed. Each sub-reducer starts from a default state
 * when its slice is null and returns a copy rather than editing its input, using copying for
 * collection fields.
 */
package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import org.rekotlin.Action

/**
 * SetCustomValue puts the key into a copied map, so an existing value under the same key is
 * replaced.
 */
fun customReducers(action: Action, customState: CustomState?): CustomState {
    val state = customState ?: CustomState()
    return when (action) {
        is SetCustomValue -> {
            state.copy(custom = state.custom.copying { put(action.key, action.value) })
        }
        else -> state
    }
}

fun favoritesReducer(action: Action, favoritesState: FavoriteState?): FavoriteState = (favoritesState ?: FavoriteState()).let { state ->
    when (action) {
        is AddFavorite -> when (action.type) {
            // Type 1 targets favoriteShows and type 2 favoriteArtists; any other type returns the
            // state unchanged.
            1 -> state.copy(favoriteShows = state.favoriteShows.copying { add(action.id) })
            2 -> state.copy(favoriteArtists = state.favoriteArtists.copying { add(action.id) })
            else -> state
        }
        is RemoveFavorite -> when (action.type) {
            // Removing an id that is not present yields a copy equal to the old state, so the
            // dirty check sees no change.
            1 -> state.copy(favoriteShows = state.favoriteShows.copying { remove(action.id) })
            2 -> state.copy(favoriteArtists = state.favoriteArtists.copying { remove(action.id) })
            else -> state
        }
        is ClearFavorite -> FavoriteState()
        else -> state
    }
}

/**
 * A Restore action skips the sub-reducers entirely; otherwise each slice is reduced from the
 * previous root's slice, or from null when there is no previous root.
 */
fun goeventReducer(action: Action, rootState: RootState?): RootState =

    // Maybe a Restore Action was received
    ((action as? Restore)?.state
        ?:
        // No restore Action, fallback to default reducers
        RootState(infoStaticReducer(action, rootState?.infoState),
                favoritesReducer(action, rootState?.favoritesState),
                settingsReducers(action, rootState?.settingsState),
                customReducers(action, rootState?.customState)))
                .apply {
                    // The apply block runs for restored trees too, so restored sub-states that
                    // differ from the previous ones get flagged dirty. CleanSyncable calls clean
                    // instead of comparing, and the comparison branch only ever sets flags, never
                    // clears them.
                    when {
                        action is CleanSyncable -> clean()
                        // The zip pairs states by position, so syncableStates must list them in the
                        // same order for both trees. With no previous state, nothing is
                        // marked dirty.
                        rootState != null -> syncableStates
                                .zip(rootState.syncableStates)
                                // Find the states that changed and mark them as dirty
                                .forEach { (newState, oldState) -> if (newState != oldState) newState.isDirty = true }
                    }
                }

/**
 * SetVersion updates name and code together; unhandled actions return the same instance.
 */
fun infoStaticReducer(action: Action, infoState: InfoState?): InfoState =
        (infoState ?: InfoState()).let {
            when (action) {
                is SetCarrier -> it.copy(carrierName = action.name)
                is SetVersion -> it.copy(versionName = action.name, versionCode = action.code)
                is SetGender -> it.copy(gender = action.value)
                is SetAgeRange -> it.copy(ageRange = action.value)
                else -> it
            }
        }

/**
 * Each permission action replaces only its own field, leaving the other settings as they were.
 */
fun settingsReducers(action: Action, settingsState: SettingsState?): SettingsState = (settingsState ?: SettingsState()).let { state ->
    when (action) {
        is UpdateLocationPermission -> state.copy(locationPermission = action.permission)
        is UpdateBluetoothPermission -> state.copy(bluetoothPermission = action.permission)
        is UpdateCameraPermission -> state.copy(cameraPermission = action.permission)
        is UpdateNotificationPermission -> state.copy(notificationPermission = action.permission)
        is UpdateLanguage -> state.copy(language = "eng".split(",")[action.languageIdentifier])
        else -> state
    }
}
