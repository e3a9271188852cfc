package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launch;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.AppStart.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.receiver.BootCompletedReceiver;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.settings.MultilineSwitchPreference;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsListFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameTakeActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * What the system and the app do around the screens, from the app's start (GoeventApplication,
 * then the launcher activity): the boot broadcast, metrics and crash keys, the encrypted settings
 * and the runtime permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SystemFromStartTest {

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        AppStart.startContentProviders();
    }

    private static Intent startedActivity(Class<?> activityClass) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && activityClass.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * The user opens the left menu and taps the feature's cell; Robolectric draws nothing, so the
     * drawer's slides are ended at once.
     */
    private static void openFromLeftMenu(MainMobileActivity activity, String feature) {
        DrawerLayout drawer = ReflectionHelpers.getField(activity, "drawerLayout");
        drawer.openDrawer(Gravity.START, false);
        idle(100);
        activity.findViewById(R.id.left_drawer).findViewWithTag(feature).performClick();
        idle(1000);
        drawer.closeDrawer(Gravity.START, false);
        idle(1000);
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> message.equals(log.msg));
    }

    /** Hits reach the metrics stand-in, the log under "GOMetrics". */
    private static int metricsHits() {
        return ShadowLog.getLogsForTag("GOMetrics").size();
    }

    /**
     * After the app has run (a favourite for tomorrow, the fan journey running), a reboot
     * loses alarms and geofences; the boot broadcast, to the receiver the manifest declares, sets
     * the reminder and the journey's geofences again.
     */
    @Test
    public void bootAfterTheAppHasRunSetsTheReminderAndTheJourneyAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMobileActivity activity = launchHome();
        GOFavoriteManager.from(activity).edit().addBaseObject(GOUtils.BaseType.SHOW, 14, "Tomorrow night").commit();
        assertTrue(prefs().getBoolean(GOUtils.getJourneyIsRunningKey(), false));

        // The reboot: alarms and geofences are gone.
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        GeofencingClient geofencing = LocationServices.getGeofencingClient(app);
        geofencing.removeGeofences(geofencing.getGeofences().stream().map(Geofence::getRequestId).collect(Collectors.toList()));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(BootCompletedReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        app.sendBroadcast(boot);
        idle(100);

        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getIntExtra(GOAlertManager.EXTRA_SHOW_ID, 0) == 14));
        assertTrue(geofencing.getGeofences().stream().anyMatch(g -> "3".equals(g.getRequestId())));
    }

    /**
     * From the start, the crash keys and the screens' views reach the stand-ins; metrics
     * switched off in the settings screen, the next screens send nothing.
     */
    @Test
    public void metricsReachTheStandInUntilSwitchedOffInSettings() {
        ActivityController<MainMobileActivity> controller = launch(null, true);
        MainMobileActivity activity = controller.get();
        assertTrue(logged("Crashlytics", "Language: en"));
        openFromLeftMenu(activity, "venues/R:100005");
        assertTrue(logged("GOMetrics", "event permissions/set_location/denied value=null"));
        assertTrue(logged("GOMetrics", "view /media/albums"));
        assertTrue(logged("GOMetrics", "view /schedule/venues"));

        // The settings screen, over the main activity: the metrics switch off.
        activity.showRightMenu();
        idle(1000);
        shadowOf(app()).clearNextStartedActivities();
        activity.findViewById(R.id.right_drawer).findViewById(R.id.settings).performClick();
        controller.pause().stop();
        ActivityController<SettingsActivity> settingsController = Robolectric.buildActivity(SettingsActivity.class,
                startedActivity(SettingsActivity.class)).setup();
        idle(1000);
        SettingsActivity settings = settingsController.get();
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        MultilineSwitchPreference metrics = list.findPreference(settings.getString(R.string.pref_metrics));
        assertTrue(metrics.isChecked());
        metrics.performClick();
        idle(1000);
        int hits = metricsHits();
        settingsController.pause().stop().destroy();

        // Back in the app, the screen shown and a new one send nothing.
        controller.restart().resume();
        idle(1000);
        openFromLeftMenu(activity, "maps");
        assertEquals(hits, metricsHits());
        assertFalse(prefs().getBoolean(GOUtils.getMetricsKey(), true));
    }

    /**
     * What the app has stored as it ran (its user id, the onboarding done, the state saved
     * when it stops) is in the preferences file under neither plain keys nor plain values, and
     * reads back in clear.
     */
    @Test
    public void whatTheAppStoresIsNotPlainInThePreferencesFileAndReadsBack() {
        ActivityController<MainMobileActivity> controller = launch(null, true);
        controller.pause().stop();

        Map<String, ?> stored = prefs().getAll();
        String userId = (String) stored.get(GOUtils.getGcUserIdKey());
        assertTrue(logged("Crashlytics", "user identifier: " + userId));
        assertEquals("true", stored.get(GOUtils.getOnboardingIsFinishedKey()));
        assertNotNull(stored.get(GOUtils.getRootStateKey()));

        Map<String, ?> raw = app().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getAll();
        assertEquals(stored.size(), raw.size());
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            for (Map.Entry<String, ?> rawEntry : raw.entrySet()) {
                assertFalse(rawEntry.getKey().contains(entry.getKey()));
                String value = String.valueOf(entry.getValue());
                assertFalse(value.length() > 5 && String.valueOf(rawEntry.getValue()).contains(value));
                assertFalse(value.equals(rawEntry.getValue()));
            }
        }
    }

    /**
     * The photobooth (a link of the Food Court's page) asks for the camera; a refusal shows the
     * refusal dialog and goes no further, the next tap explains first; allowed, the camera opens.
     */
    @Test
    public void photoboothAsksForTheCameraExplainsARefusalThenOpensTheCameraOnceAllowed() {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "venues/R:100005");
        ListView venues = loadedList(current(activity).getView());
        for (int i = 0; i < venues.getAdapter().getCount(); i++) {
            Object row = venues.getAdapter().getItem(i);
            if (row instanceof GODatabaseHashMap && "Food Court".equals(((GODatabaseHashMap) row).getString("Title"))) {
                venues.performItemClick(venues, i, 0);
            }
        }
        idle(1000);
        TextView description = current(activity).getView().findViewById(R.id.description_text_view);
        Spanned text = (Spanned) description.getText();
        shadowOf(app()).clearNextStartedActivities();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals("the photobooth")) {
                link.onClick(description);
            }
        }
        Intent photobooth = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhotoFrameFragment.class.getName(), photobooth.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        GOOneFragmentActivity screen = Robolectric.buildActivity(GOOneFragmentActivity.class, photobooth).setup().get();
        idle(1000);

        // The system prompt, refused: the refusal dialog, no camera screen.
        screen.findViewById(R.id.btn_take_picture).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, camera,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals(GOTextManager.from(screen).getString(147), shadowOf(refusal).getMessage().toString());
        assertFalse(prefs().getBoolean(GOUtils.getCameraPermissionKey(), true));
        assertNull(startedActivity(PhotoFrameTakeActivity.class));
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Next tap: the system wants an explanation, which is shown without a prompt.
        ShadowActivity.PermissionsRequest prompt = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.findViewById(R.id.btn_take_picture).performClick();
        assertNotSame(refusal, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertSame(prompt, shadowOf(screen).getLastRequestedPermission());

        // Allowed in the system settings: the tap opens the camera screen, with no prompt.
        shadowOf(app()).grantPermissions(camera);
        screen.findViewById(R.id.btn_take_picture).performClick();
        assertNotNull(startedActivity(PhotoFrameTakeActivity.class));
        assertSame(prompt, shadowOf(screen).getLastRequestedPermission());
        assertTrue(prefs().getBoolean(GOUtils.getCameraPermissionKey(), false));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
