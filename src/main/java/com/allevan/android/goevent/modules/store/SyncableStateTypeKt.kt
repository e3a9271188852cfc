/*
 * Finds RootState properties holding a SyncableStateType by reflection on every access; clean()
 * clears all their dirty flags in place, and isDirty() reports whether any remains set.
 */
@file:JvmName("SyncableStateTypeKt")

package com.allevan.android.goevent.modules.store

import kotlin.reflect.full.memberProperties

public val RootState.syncableStates : List<SyncableStateType>
    get () = RootState::class.memberProperties
            .map { it.get(this) }
            .filterIsInstance<SyncableStateType>()

public fun RootState.clean() {
    syncableStates
            .forEach { it.isDirty = false }
}

public fun RootState.isDirty(): Boolean {
    return syncableStates
            .any { it.isDirty }
}
