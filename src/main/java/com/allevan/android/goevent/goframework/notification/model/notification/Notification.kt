package com.allevan.android.goevent.goframework.notification.model.notification

import com.google.gson.annotations.SerializedName

/**
 * A notification of the inbox, as the alerts server sends it; also what a beacon raises.
 */
data class Notification(
    override val id: String,
    override val title: String?,
    override val body: String?,
    @SerializedName("url")
    override val buttonUrl: String?,
    override val timestamp: Long
) : AbsNotification()
