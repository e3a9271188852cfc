package com.allevan.android.goevent.goframework.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.Collectors;

/**
 * Alarms and geofences do not survive a reboot: the boot broadcast (to the receiver the manifest
 * declares) sets the show reminders again and registers the running fan journey's geofences again.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootCompletedReceiverTest {

    @After
    public void forgetManagers() {
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        for (Class<?> manager : new Class<?>[] {GOAlertManager.class, GOFavoriteManager.class, GOMetricsManager.class,
                GOTextManager.class, GOLocaleManager.class, GOConfigManager.class, FanJourneyManager.class, GOSQLiteProvider.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void bootSetsRemindersAndJourneyAgain() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GOAlertManager.from(context);
        GOFavoriteManager.from(context).edit().addBaseObject(GOUtils.BaseType.SHOW, 14, "Tomorrow night").commit();
        new SecureSharedPreferences("goevent", context).edit().putBoolean(GOUtils.getJourneyIsRunningKey(), true).apply();

        // The reboot: alarms and geofences are gone.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        alarmManager.cancel(alarms.getNextScheduledAlarm().operation);
        assertEquals(0, alarms.getScheduledAlarms().size());
        GeofencingClient geofencing = LocationServices.getGeofencingClient(context);
        geofencing.removeGeofences(geofencing.getGeofences().stream().map(Geofence::getRequestId).collect(Collectors.toList()));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(geofencing.getGeofences().stream().anyMatch(g -> "3".equals(g.getRequestId())));
    }
}
