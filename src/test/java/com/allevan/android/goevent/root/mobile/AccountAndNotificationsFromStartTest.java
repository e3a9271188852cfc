/*
 * Exercises account and notification features of MainMobileActivity launched through AppStart,
 * with the LocalServerRule server answering the app's network calls and recording what it
 * receives. Each test seeds the server or the app's state, launches, drives the UI, and calls
 * LocalServerRule.runStartedServices. That makes the service work the UI started run before the
 * server's records, the preferences or the singletons are checked. The openSettings helper serves
 * the push and close-detection tests: it follows the right menu's settings button to a
 * SettingsActivity and returns its list fragment, whose switch preferences those tests click.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launch;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.prefs;
import static com.allevan.android.goevent.AppStart.sqlDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.base.settings.MultilineSwitchPreference;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsListFragment;
import com.allevan.android.goevent.modules.journey.FanJourneyWebFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;

import net.pelvevik.androidcolocator.CoLocator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account and notification jobs from the main activity, as Android launches it
 * (GoeventApplication, then the launcher activity): push notifications, favourites sync and
 * sharing, close detection and the fan journey.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountAndNotificationsFromStartTest {

    /**
     * Gives each test its local server, localServer.server. It is used both to seed data and to
     * read back what the app sent.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        AppStart.startContentProviders();
    }

    /** Opens the settings from the right menu's settings button, as a modal screen. */
    private static SettingsListFragment openSettings(MainMobileActivity activity) {
        // Idling lets the drawer finish opening before its settings button is looked up.
        activity.showRightMenu();
        idle(1000);
        // Clears the intents recorded during launch, so the next one read is the one the settings
        // button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.right_drawer).findViewById(R.id.settings).performClick();
        Intent settingsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not start activities from intents, so the recorded intent is built into
        // a SettingsActivity by hand and taken through setup.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle(1000);
        // The cast expects the settings_fragment container to hold a SettingsListFragment; a
        // ClassCastException here means it holds something else.
        return (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    /**
     * A tap on a notification brings the app up, which shows the notification over itself;
     * the start registers the push token with the push server, and the settings' switch
     * unregisters it.
     */
    @Test
    public void notificationTapShowsItOverTheAppAndTheSettingsSwitchUnregistersPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // addNotification returns the id the app will ask the server for; its title and text are
        // what the dialog must show.
        String id = localServer.server.addNotification("Doors open", "Gates open at 4 pm", "");
        // A notification tap opens the app with the launcher intent plus this id extra, so the
        // launch sees the same intent.
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(GONotificationManager.EXTRA_NOTIFICATION_ID, id);
        MainMobileActivity activity = launch(tap, true).get();
        // the app fetches the notification by its id on a background thread
        for (long end = System.currentTimeMillis() + 10_000; ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end; ) {
            // Each turn idles the main looper, so the result posted from the background thread
            // reaches the UI, and sleeps so that thread gets real time. After 10 s the asserts
            // below fail on a null dialog.
            idle(100);
            Thread.sleep(20);
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Doors open", shadowOf(shown).getTitle().toString());
        assertEquals("Gates open at 4 pm", shadowOf(shown).getMessage().toString());

        // The server keys push registrations by this token.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The push registration runs in a started service, so the server holds it only after this
        // call.
        LocalServerRule.runStartedServices();
        assertEquals("en", localServer.server.getPushRegistrations().get(token).get("lang"));

        MultilineSwitchPreference notifications = openSettings(activity).findPreference(app.getString(R.string.pref_notification));
        // From the on state, one click turns notifications off. The unregister call again runs in
        // a started service, hence the second runStartedServices.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        LocalServerRule.runStartedServices();
        assertFalse(localServer.server.getPushRegistrations().containsKey(token));
    }

    /**
     * The right menu's favourites page shares the list through its share dialog; signed in
     * with Facebook, its share and recommender buttons stay, and ticking the sharing box syncs the
     * favourites and the sharing setting with the account server and brings the friends' favourites.
     */
    @Test
    public void favoritesPageSharesTheListAndItsSharingBoxSyncsWithTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Ann and Bob are friends on the server, and Bob has show 9 as a favourite. Ann's sync
        // brings this back later as the friends' favourites checked at the end.
        localServer.server.addUser("fb-ann", "Ann", "");
        localServer.server.addUser("fb-bob", "Bob", "");
        localServer.server.setFriends("fb-ann", "fb-bob");
        localServer.server.addFavorite("fb-bob", GOUtils.BaseType.SHOW, 9);
        // The app's own list holds show 1; row 0 shows it, and the sharing sync sends it to the
        // server.
        GOFavoriteManager.from(app).edit().addBaseObject(GOUtils.BaseType.SHOW, 1, "first show").commit();
        // A mail activity registered in the shadow package manager as an ACTION_SEND text/plain
        // handler, so the share dialog has an entry to choose.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));

        MainMobileActivity activity = launchHome();
        activity.showRightMenu();
        idle(1000);
        View page = activity.findViewById(R.id.right_drawer);
        ListView favorites = page.findViewById(R.id.fav_list);
        // The first row's title, read from an adapter view built on the spot, is the text the
        // shared message must contain.
        String title = ((TextView) favorites.getAdapter().getView(0, null, favorites).findViewById(R.id.title)).getText().toString();
        ArrayList<View> share = new ArrayList<>();
        page.findViewsWithText(share, "Share my favorites", View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        // Cleared so that the next started activity is the one picked from the dialog.
        shadowOf(app).clearNextStartedActivities();
        // Position 0 picks the mail activity registered above; the started intent must name its
        // component.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(title));

        // Signs in as fb-ann through the Facebook SDK's current token. The finally block clears it
        // even when an assert fails, so later code does not run signed in.
        AccessToken.setCurrentAccessToken(new AccessToken("token-ann", FacebookSdk.getApplicationId(), "fb-ann",
                null, null, null, null, null, null, null));
        try {
            CheckBox sharing = page.findViewById(R.id.fav_sharing);
            assertFalse(sharing.isChecked());
            // Ticking the box starts the sync as service work: runStartedServices runs it, and
            // idle lets the page update its buttons.
            sharing.performClick();
            LocalServerRule.runStartedServices();
            idle(1000);
            // Signed in, the login button's layout hides; the share and recommender buttons stay.
            assertEquals(View.GONE, page.findViewById(R.id.empty_or_one_layout).getVisibility());
            ArrayList<View> shown = new ArrayList<>();
            page.findViewsWithText(shown, "Share my favorites", View.FIND_VIEWS_WITH_TEXT);
            page.findViewsWithText(shown, "Music recommendations", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(2, shown.size());
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
        // The sync sent show 1 to the server under Ann's Facebook id.
        assertTrue(localServer.server.isFavorite("fb-ann", GOUtils.BaseType.SHOW, 1));
        // Logs in to the account server as the app does, with the app's GC user JSON as the token,
        // so that share_favorites is read from the server rather than from the app.
        RequestBody login = new FormBody.Builder().add("auth_type", "facebook-mobile")
                .add("auth_token", GOAccountManager.from(app).getGCUserJSON()).build();
        Request request = new Request.Builder().url(localServer.server.localUrl(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE)).post(login).build();
        // try-with-resources closes the response and its body after the read.
        try (Response answer = new OkHttpClient().newCall(request).execute()) {
            assertEquals("1", new JSONObject(answer.body().string()).getString("share_favorites"));
        }
        // The friends' favourites the sync saved, as a JSON array in secure prefs. The default of
        // an empty array makes a missing value fail at getJSONObject(0) rather than while parsing.
        JSONObject friend = new JSONArray(new SecureSharedPreferences(GOUtils.getFiendsFavoritePrefsKey(), app)
                .getString("friends_favorites", "[]")).getJSONObject(0);
        assertEquals("Bob", friend.getString("name"));
        assertEquals(9, friend.getJSONArray("favorites").getJSONObject(0).getInt("object_id"));
    }

    /**
     * During its window, with location allowed, the launch's content update (nothing new)
     * starts CoLocator; the settings' close-detection switch stops it, then starts it again.
     */
    @Test
    public void launchStartsCloseDetectionAndTheSettingsSwitchStopsAndStartsIt() throws Exception {
        // Granted before launch, so the launch's content update finds location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMobileActivity activity = launchHome();
        // Right after launch there is no CoLocator yet. It is started by the content update, a
        // started service run on the next line.
        assertNull(CoLocator.instance());
        LocalServerRule.runStartedServices();
        assertNotNull(CoLocator.instance());
        MultilineSwitchPreference closeDetection = openSettings(activity).findPreference(activity.getString(R.string.pref_colocator));
        assertTrue(closeDetection.isChecked());

        // Each click flips the switch: off stops CoLocator, on starts it. The three clicks end
        // with it off, which checks that a restarted CoLocator can be stopped again.
        closeDetection.performClick();
        assertNull(CoLocator.instance());
        closeDetection.performClick();
        assertNotNull(CoLocator.instance());
        closeDetection.performClick();
        assertNull(CoLocator.instance());
    }

    /**
     * The journey page, as the home screen, asks for location in its footer; granted, the
     * footer goes, and from the next start the journey watches the venues of the config.
     */
    @Test
    public void journeyPageAsksForLocationAndTheNextStartWatchesTheVenues() {
        Application app = RuntimeEnvironment.getApplication();
        // A MobileHomeScreen row that started a minute ago makes the journey feature the home
        // screen at launch.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)",
                new Object[] {sqlDate(System.currentTimeMillis() - 60000), "journey/localhost/journey"});
        MainMobileActivity activity = launchHome();
        assertEquals(FanJourneyWebFragment.class, current(activity).getClass());
        // Before the grant, the journey is not marked as running.
        assertFalse(prefs().getBoolean(GOUtils.getJourneyIsRunningKey(), false));
        Button footer = activity.findViewById(R.id.web_view_button);
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        // Robolectric shows no permission dialog. The test reads the recorded request, grants the
        // permission in the shadow app, and hands the result to the activity itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, footer.getVisibility());

        // A second launch, with the permission now granted, registers geofences whose request ids
        // are the venue ids.
        launchHome();
        List<String> venues = Arrays.asList("1", "2", "3");
        List<String> watched = new ArrayList<>();
        // The ids are copied first because the venues' geofences are removed next. containsAll
        // allows geofences other than the three venues.
        for (Geofence geofence : LocationServices.getGeofencingClient(app).getGeofences()) {
            watched.add(geofence.getRequestId());
        }
        LocationServices.getGeofencingClient(app).removeGeofences(venues);
        assertTrue(watched.containsAll(venues));
        assertTrue(prefs().getBoolean(GOUtils.getJourneyIsRunningKey(), false));
    }
}
