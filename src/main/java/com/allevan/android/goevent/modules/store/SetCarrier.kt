package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action holding the network carrier's name, null when unknown.
 */
data class SetCarrier(val name: String?) : Action
