package com.allevan.android.goevent.modules.store.substate

/**
 * Location permission as the store keeps it.
 */
enum class Location {
    ALWAYS,
    DENIED
}
