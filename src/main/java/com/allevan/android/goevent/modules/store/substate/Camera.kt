package com.allevan.android.goevent.modules.store.substate

/**
 * Camera permission as the store keeps it.
 */
enum class Camera {
    AUTHORIZED,
    DENIED
}
