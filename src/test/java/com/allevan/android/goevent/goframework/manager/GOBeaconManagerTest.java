/*
 * Grants the Bluetooth permissions and the BLE feature, then starts the beacon manager's
 * monitoring. It then reaches into the manager's proximity scanner to fire region events by hand
 * and counts the notifications posted. The first entry must post exactly one notification, titled
 * "Welcome". After those are cleared, a leave and re-entry must post none.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.allevan.android.goevent.LocalServerRule;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * During the festival the region of the sample beacons_config is monitored; entering it fires its
 * onEnter trigger, which notifies, and within the trigger's range time (60 minutes) it does not
 * fire again.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOBeaconManagerTest {

    /**
     * This method runs both before and after the test. Before, it drops singletons an earlier test
     * may have bound to another application. After, it keeps this test's state from leaking.
     */
    @Before
    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void sampleRegionFiresItsTriggerOncePerRangeTime() {
        Application application = RuntimeEnvironment.getApplication();
        // These are set before the manager is created and started, so any Bluetooth checks it
        // makes during startMonitoring find Bluetooth available.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        GOBeaconManager beacons = GOBeaconManager.from(application);
        beacons.startMonitoring();
        // Runs pending main-looper tasks, so work that startMonitoring posted there is done before
        // the monitored regions are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The proximityManager field is read directly and cast to the scanner type, which gives
        // the test getMonitoredRegions and fireRegionEvent.
        KontaktProximityManager scanner = (KontaktProximityManager) beacons.proximityManager;
        assertEquals(1, scanner.getMonitoredRegions().size());
        IBeaconRegion region = scanner.getMonitoredRegions().iterator().next();
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification must already be posted when this call returns, because the count is
        // checked straight after.
        scanner.fireRegionEvent(EventType.SPACE_ENTERED, region);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Welcome", notification.extras.getString(Notification.EXTRA_TITLE));

        // Clearing here ensures the later count of zero reflects only what the re-entry posts.
        notifications.cancelAll();
        // Leaving and entering again moments later is well inside the trigger's range time, so the
        // trigger must stay silent.
        scanner.fireRegionEvent(EventType.SPACE_ABANDONED, region);
        scanner.fireRegionEvent(EventType.SPACE_ENTERED, region);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
