/*
 * Robolectric tests that launch the main mobile activity through the AppStart helpers and check
 * the background work the launch sets off. One test publishes a changed schedule to the local
 * server rule, then runs the queued update service by hand and checks the database and menus. Two
 * tests set up Bluetooth state, permissions and the LE feature before launching, then read the
 * beacon manager's proximity scanner by reflection. They drive region events or the
 * enable-Bluetooth prompt through it. All tests share the Robolectric application, which the
 * content providers are started into before each test.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.launch;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.AppStart.positionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;

import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Background work that the main activity sets off as Android launches it (GoeventApplication, then
 * the launcher activity): the content update run on resume and beacon monitoring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundFromStartTest {

    /**
     * Serves the published schedule during the test; the first test reaches its server through
     * this field to publish version 2.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        // Runs before every test so the providers, including the SQLite provider queried later,
        // exist before any launch.
        AppStart.startContentProviders();
    }

    /** Runs the content update services the app has started, as the system would; others are dropped. */
    private static void runUpdateService() {
        Intent intent;
        // Each call pops one intent from Robolectric's started-service queue, so the loop drains
        // the queue completely; intents that are not for the update service are consumed and
        // discarded.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without an explicit component are skipped by the null check before their
            // class name is compared.
            if (intent.getComponent() != null && GOUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                // Runs the update synchronously on the test thread, so it has finished before the
                // next queued intent is taken.
                Robolectric.buildIntentService(GOUpdateService.class, intent).create().handleIntent().destroy();
            }
        }
    }

    /**
     * The update the activity starts on resume installs a newer schedule (an artist renamed, one
     * added) and rebuilds the menus; the open artists list shows the new schedule.
     */
    @Test
    public void resumeInstallsANewerScheduleAndRebuildsTheMenus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The path is relative to the working directory, so the test must run from the module root
        // where src/main/assets lives.
        String sql = new String(Files.readAllBytes(Paths.get("src/main/assets/schedule/schedule.sql")), StandardCharsets.UTF_8);
        // Version 2 differs from the bundled SQL only by one renamed artist and one added row with
        // _id 99, so each later assertion maps to one change.
        localServer.server.publishSchedule(2, sql.replace("'Blue Harbor'", "'Blue Harbour'")
                + "\nINSERT INTO Artists (_id, title) VALUES (99, 'Late Addition');\n");
        MainMobileActivity activity = launch(null, true).get();
        // The drawer fragments are kept so later identity checks can show they were replaced, not
        // reused.
        Fragment leftMenu = activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        Fragment rightMenu = activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer);
        assertNotNull(leftMenu);
        activity.findViewById(R.id.left_drawer).findViewWithTag("artists").performClick();
        idle(1000);
        // The same ListView reference is searched again after the update, so the test expects the
        // open list to refresh in place.
        ListView artists = loadedList(current(activity).getView());
        positionOf(artists, "Blue Harbor");

        // Robolectric only queues the service the activity started on resume; it runs here, after
        // the artists list is open.
        runUpdateService();
        idle(3000);
        // Lets work posted by the update and the schedule screens finish before anything is
        // asserted.
        ScheduleScreens.settle();

        // Reads the row straight from the provider's database, separating a failed install from a
        // failed UI refresh.
        assertEquals("Late Addition", DatabaseUtils.stringForQuery(GOSQLiteProvider.getInstance(app).getDatabase(),
                "SELECT title FROM Artists WHERE _id = ?", new String[] {"99"}));
        // Different instances in both drawers show the menus were rebuilt.
        assertNotSame(leftMenu, activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer));
        assertNotSame(rightMenu, activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer));
        positionOf(artists, "Blue Harbour");
        positionOf(artists, "Late Addition");
    }

    /** During the festival, with Bluetooth on, the launch starts beacon monitoring; entering the region brings its notification up over the open app. */
    @Test
    public void launchDuringTheFestivalStartsBeaconMonitoring() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the LE feature and an enabled adapter are all set before launch, because
        // the launch reads them to decide whether to monitor.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launch(null, true);

        // Reads a private field by name, so renaming it in the beacon manager breaks this test.
        KontaktProximityManager scanner = ReflectionHelpers.getField(GOBeaconManager.from(app), "proximityManager");
        assertTrue(scanner.isConnected());
        // Takes the first monitored region; an empty set would throw here, before any event is
        // fired.
        IBeaconRegion region = scanner.getMonitoredRegions().iterator().next();
        scanner.fireRegionEvent(EventType.SPACE_ENTERED, region);
        idle(100);
        // The entry dialog must already be showing over the activity after a short idle.
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Leaving the region sends the stay's timing to the metrics.
        scanner.fireRegionEvent(EventType.SPACE_ABANDONED, region);
        // Only the prefix is matched, since the rest of the logged timing entry varies from run to
        // run.
        assertTrue(ShadowLog.getLogsForTag("GOMetrics").stream().anyMatch(log -> log.msg.startsWith("timing feature_beacon/region_timing/")));
    }

    /** With Bluetooth off, the launch during the festival asks to turn it on; once it is on, monitoring starts. */
    @Test
    public void launchWithBluetoothOffPromptsForItThenStartsMonitoring() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With the adapter off, the launch shows the prompt instead of starting monitoring.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainMobileActivity activity = launch(null, true).get();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Compares against the text manager's string for that id, so the test does not depend on
        // the prompt's wording.
        assertEquals(GOTextManager.from(app).getString(106601), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming the prompt must start the system's enable-Bluetooth request for a result.
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // The adapter is turned on before the result is delivered, matching the system's state
        // when it reports success, so the activity sees Bluetooth enabled when it handles
        // RESULT_OK.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        KontaktProximityManager scanner = ReflectionHelpers.getField(GOBeaconManager.from(app), "proximityManager");
        assertTrue(scanner.isConnected());
    }
}
