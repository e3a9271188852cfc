package com.allevan.android.goevent.goframework.notification.model.notification

/**
 * An inbox entry wrapping a notification: shown under the given message, with the payload's
 * body, button URL and time; read once the user has opened it.
 */
class GCNotification<T : AbsNotification>(
    override val id: String,
    val message: String?,
    val payload: T,
    var read: Boolean
) : AbsNotification() {

    override val title: String?
        get() = message

    override val body: String?
        get() = payload.body

    override val buttonUrl: String?
        get() = payload.buttonUrl

    override val timestamp: Long
        get() = payload.timestamp
}
