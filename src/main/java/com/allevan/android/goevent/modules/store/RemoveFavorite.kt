package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action removing a favourite id; type 1 is a show, 2 an artist.
 */
data class RemoveFavorite(val id: Int, val type: Int) : Action
