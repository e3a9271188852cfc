package com.allevan.android.goevent.goframework.manager

import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification

@Suppress("DEPRECATION")
internal object NotificationTimeComparator : Comparator<AbsNotification> {
    override fun compare(left: AbsNotification, right: AbsNotification): Int {
        // Sorts by descending timestamp: left 100, right 300 gives a positive result, so newest first.
        return right.timestamp.compareTo(left.timestamp)
    }
}
