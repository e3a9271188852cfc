package com.allevan.android.goevent.goframework.notification.model.notification

import com.google.gson.annotations.SerializedName

/**
 * A notification fetched on its own from the alerts server by its id: its message is its title.
 */
data class GCAdvancedNotification(
    override val id: String,
    val message: String?,
    override val body: String?,
    @SerializedName("url")
    override val buttonUrl: String?,
    override val timestamp: Long
) : AbsNotification() {

    override val title: String?
        get() = message
}
