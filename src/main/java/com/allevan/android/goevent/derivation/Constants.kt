package com.allevan.android.goevent.derivation

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Constants shared by the whole app: schedule periods, favourite modes and notification channels.
 */
class Constants {

    /**
     * Where "now" stands against a period. The values are the OnAir codes the schedule queries
     * compute and sort on: shows on air first, then upcoming, then ended.
     */
    enum class GOSchedulePeriod(val value: Int) {
        Unknown(-1),
        Before(2),
        During(0),
        After(1)
    }

    /** What the user can star: nothing, shows, or artists and events. */
    enum class FavoriteMode {
        Disabled,
        Show,
        ArtistEvent
    }

    /** Notification channels, created on first use. */
    enum class Channel(private val id: String, private val channelName: String) {
        Photo("photo", "Photos"),
        Reminder("reminder", "Reminders"),
        Audio("audio", "Audio"),
        Alert("alert", "Alerts");

        fun getChannelId(context: Context): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (manager.getNotificationChannel(id) == null) {
                    manager.createNotificationChannel(NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT))
                }
            }
            return id
        }
    }

    companion object
}
