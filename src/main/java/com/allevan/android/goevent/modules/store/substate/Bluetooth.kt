package com.allevan.android.goevent.modules.store.substate

/**
 * Bluetooth adapter state as the store keeps it.
 */
enum class Bluetooth {
    ON,
    OFF
}
