package com.allevan.android.goevent.goframework.notification.model.payload

/**
 * What a beacon action notifies: its id (trigger id + "_" + action id), title, message and, for
 * an "open_url" action, the URL.
 */
data class BeaconNotificationPayload(
    val id: String,
    val title: String?,
    val message: String?,
    val url: String?
)
