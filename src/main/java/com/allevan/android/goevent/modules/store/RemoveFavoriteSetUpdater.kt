/*
 * Removes the id carried by a RemoveFavorite action from the mutable int set it is invoked with.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal class RemoveFavoriteSetUpdater (
        private val action: Action
) : (MutableSet<Int>) -> Unit {
    override fun invoke(p1: MutableSet<Int>) {
        removeId(p1)
    }

    private fun removeId(it: MutableSet<Int>) {
        // Removing an id that is not in the set is a no-op, and any other action type fails the
        // cast.
        it.remove((action as RemoveFavorite).id)
    }
}
