package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action adding a favourite id; type 1 is a show, 2 an artist.
 */
data class AddFavorite(val id: Int, val type: Int) : Action
