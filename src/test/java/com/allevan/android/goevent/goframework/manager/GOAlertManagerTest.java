package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starring a show sets an alarm at its start minus the chosen lead time (30 minutes, the default);
 * the alarm's receiver raises a notification titled with the show's artist, saying how soon it starts.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOAlertManagerTest {

    @After
    public void forgetManagers() {
        for (Class<?> manager : new Class<?>[] {GOAlertManager.class, GOFavoriteManager.class, GOMetricsManager.class,
                GOTextManager.class, GOLocaleManager.class, GOSQLiteProvider.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void reminderIsSetAtLeadTimeAndRaisesNotification() {
        Context context = RuntimeEnvironment.getApplication();
        GOAlertManager alertManager = GOAlertManager.from(context);

        GOFavoriteManager.Editor editor = GOFavoriteManager.from(context).edit();
        editor.addBaseObject(GOUtils.BaseType.SHOW, 14, "Tomorrow night");
        editor.commit();

        Cursor show = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT date_start || ' ' || time_start, object_title FROM ShowsExtended WHERE _id = 14");
        show.moveToFirst();
        long start = GCSQLiteUtils.datetimeFromSQLiteDate(show.getString(0)).getTime();
        String artist = show.getString(1);
        show.close();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(start - alertManager.getAlertTimeBefore(), alarm.triggerAtTime);
        assertEquals(30L * 60 * 1000, alertManager.getAlertTimeBefore());

        new AlertReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(14);
        assertEquals(artist, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts in 30 minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
