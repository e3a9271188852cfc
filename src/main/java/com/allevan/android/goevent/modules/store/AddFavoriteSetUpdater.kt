/*
 * Adds the id carried by an AddFavorite action to the mutable int set it is invoked with.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

internal class AddFavoriteSetUpdater (
        private val action: Action
) : (MutableSet<Int>) -> Unit {
    override fun invoke(p1: MutableSet<Int>) {
        addId(p1)
    }

    private fun addId(it: MutableSet<Int>) {
        // Any other action type fails the cast with ClassCastException, and an id already in the
        // set leaves it unchanged.
        it.add((action as AddFavorite).id)
    }
}
