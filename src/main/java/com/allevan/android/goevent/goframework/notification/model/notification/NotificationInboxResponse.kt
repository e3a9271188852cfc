/*
 * Holds a notification inbox reply: a message string and the list of notifications.
 */
package com.allevan.android.goevent.goframework.notification.model.notification

data class NotificationInboxResponse(

    val message: String,

    val notifications: List<Notification>

) {

}
