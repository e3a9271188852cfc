package com.allevan.android.goevent.goframework.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.notification.model.notification.Notification;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Builds what a beacon action raises: the notification the app keeps (to show it when it is
 * opened) and the system notification shown while the app is in the background.
 */
public class BeaconNotificationBuilder {

    private final BeaconNotificationPayload payload;

    public BeaconNotificationBuilder(BeaconNotificationPayload payload) {
        this.payload = payload;
    }

    /**
     * The notification as the app keeps it, stamped now.
     */
    public AbsNotification buildNotification() {
        return new Notification(payload.getId(), payload.getTitle(), payload.getMessage(), payload.getUrl(), System.currentTimeMillis());
    }

    /**
     * The system notification; a tap sends contentIntent. Sound and vibration follow the user's
     * settings (both on by default).
     */
    public android.app.Notification build(Context context, PendingIntent contentIntent) {
        SharedPreferences preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context);
        int defaults = 0;
        if (preferences.getBoolean(GOUtils.getNotificationSound(), true)) {
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (preferences.getBoolean(GOUtils.getNotificationVibration(), true)) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        return new NotificationCompat.Builder(context, Constants.Channel.Alert.getChannelId(context))
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getMessage())
                .setDefaults(defaults)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
