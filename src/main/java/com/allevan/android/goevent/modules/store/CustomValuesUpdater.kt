/*
 * Writes the key and value of a SetCustomValue action into the string map it is invoked with.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal class CustomValuesUpdater (
        private val action: Action
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(p1: MutableMap<String, String>) {
        applyCustomValue(p1)
    }

    private fun applyCustomValue(it: MutableMap<String, String>) {
        // An existing entry for the same key is overwritten, and any other action type fails the
        // cast.
        it[(action as SetCustomValue).key] = action.value
    }
}
