/*
 * Builds a reminder notification from the alarm intent's extras and posts it. The show id is both
 * the PendingIntent request code and the notification id, so a later alarm for the same show
 * replaces its reminder.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.Locale;

/**
 * Raises the reminder of a favourite show (alarm set by GOAlertManager): the show's title and how
 * soon it starts. A tap opens the app.
 */
public class AlertReceiver extends BroadcastReceiver {

    private static final int TEXT_STARTS_IN = 51807;

    @Override
    public void onReceive(Context context, Intent intent) {
        int showId = intent.getIntExtra(GOAlertManager.EXTRA_SHOW_ID, 0);
        long timeBefore = intent.getLongExtra(GOAlertManager.EXTRA_TIME_BEFORE, 0);
        // The text read under TEXT_STARTS_IN is a format string that takes the lead time as
        // GOAlertManager words it.
        String text = String.format(Locale.US, GOTextManager.from(context).getString(TEXT_STARTS_IN),
                GOAlertManager.getStringAlertTimeBefore(context, timeBefore));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.Channel.Reminder.getChannelId(context))
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra(GOAlertManager.EXTRA_SHOW_TITLE))
                .setContentText(text)
                .setAutoCancel(true);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage can return null, and then the notification is posted with no
        // tap action.
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, showId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // When the show id extra is missing it falls back to 0, so such reminders share id 0 and
        // replace one another.
        NotificationManagerCompat.from(context).notify(showId, builder.build());
    }
}
