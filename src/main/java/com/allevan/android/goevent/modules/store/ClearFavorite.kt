package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action forgetting every favourite.
 */
class ClearFavorite : Action
