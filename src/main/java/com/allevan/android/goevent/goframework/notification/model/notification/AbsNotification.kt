package com.allevan.android.goevent.goframework.notification.model.notification

/**
 * A notification of the app, as the inbox keeps it and the in-app dialog shows it: the dialog
 * shows the title, and its button leads to the button URL or, without one, to the body.
 */
abstract class AbsNotification {
    abstract val id: String
    abstract val title: String?
    abstract val body: String?
    abstract val buttonUrl: String?

    /** When it was sent, in ms since 1970. */
    abstract val timestamp: Long
}
