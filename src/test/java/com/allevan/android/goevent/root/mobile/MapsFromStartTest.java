/*
 * Reaches the map, the friends finder, the augmented-reality screen and directions from the app's
 * start, then checks the markers, overlays, footers and pickers and the intents they start. Tests
 * first change the bundled database or the map packages, calling GOMapManager.flush after database
 * edits, and then launch through AppStart. The helpers openMap, openVenue and followMainStageLink
 * click through the left menu and venue pages. GoogleMapFragment's private state is read by
 * reflection, and Robolectric shadows supply location, sensors and the camera. A Facebook login
 * answer is built from the SDK's own request. Background work is awaited with settle loops capped
 * at 100 rounds.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.LocalServerRule.runStartedServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.utils.MercatorProjection;
import com.allevan.android.goevent.modules.search.SearchActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The map screen, the friends finder, the augmented-reality screen and the walking time as a user
 * reaches them from the app's start (GoeventApplication, then the launcher activity): the left
 * menu's maps, a venue's locate button, the Main Stage's internal://ar link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapsFromStartTest {

    /**
     * Applied around each test; tests fill its server with map packages, users, friends and
     * positions through localServer.server.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /**
     * Holds the newer map package outside the app's storage; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the providers exist before any activity is built.
        AppStart.startContentProviders();
    }

    @After
    public void tearDown() {
        // The SDK's current token is static, so clearing it after each test keeps the next one
        // from starting with a token left behind.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Opens the left menu's maps, then its only map, and waits for the venue markers. */
    private static GoogleMapFragment openMap(MainMobileActivity activity) {
        // The left menu's maps cell is tagged 'maps'; the list it opens is read once loaded.
        activity.findViewById(R.id.left_drawer).findViewWithTag("maps").performClick();
        idle(1000);
        ListView maps = loadedList(current(activity).getView());
        // Taps the first row, passing id 0.
        maps.performItemClick(maps.getAdapter().getView(0, null, maps), 0, 0);
        idle(1000);
        GoogleMapFragment fragment = (GoogleMapFragment) current(activity);
        // Waits up to 100 settle rounds for the venue markers. The fragment is returned even if
        // none came, which leaves the caller's assertions to fail.
        for (int i = 0; i < 100 && venues(fragment).isEmpty(); i++) {
            settle();
        }
        return fragment;
    }

    /**
     * Sleeps 10 ms so background threads can progress, then idles the looper for 100 ms so their
     * posted results run; an interruption is flagged again, not swallowed.
     */
    private static void settle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(100);
    }

    /**
     * The fragment's venue entries, keyed by string, read by reflection.
     */
    private static Map<String, ?> venues(GoogleMapFragment fragment) {
        return ReflectionHelpers.getField(fragment, "mMarkerMap");
    }

    private static GoogleMap map(GoogleMapFragment fragment) {
        return ReflectionHelpers.getField(fragment, "map");
    }

    /**
     * Looks through the venue entries for one whose getVenueTitle equals title. With no match it
     * throws, so a bare call also asserts that the marker exists.
     */
    private static Marker marker(GoogleMapFragment fragment, String title) {
        for (Object venue : venues(fragment).values()) {
            if (title.equals(ReflectionHelpers.callInstanceMethod(venue, "getVenueTitle"))) {
                return ReflectionHelpers.callInstanceMethod(venue, "getMarker");
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * The map shows a marker per venue over its package's overlay; a newer package, which the
     * start downloads, takes the overlay's place; a tapped marker's footer opens the venue.
     */
    @Test
    public void mapShowsTheVenuesOverTheNewestMapPackageAndOpensATappedVenue() throws Exception {
        // Package 100 is installed (as a download installs it); the schedule names package 101,
        // which the server has, with another image at the map's centre.
        Context app = RuntimeEnvironment.getApplication();
        // Projects the festival centre to tile coordinates at zoom 16; the int casts below
        // truncate them to the tile's x and y.
        MercatorProjection.GeoPoint centre = new MercatorProjection().fromLatLngToTilePos(new LatLng(47.2104, -1.5600), 16);
        // Tile paths inside a package follow tiles/zoom/x/y.png.
        String centreTile = "tiles/16/" + (int) centre.x + "/" + (int) centre.y + ".png";
        // The bundled package is read from the source tree, relative to the folder the tests run
        // in.
        Path bundled = Paths.get("src/main/assets/Maps/map_1_100");
        // Installs a copy of it as package 100 in the app's map folder.
        copyFolder(bundled, Paths.get(GOFileUtils.getMapPath(app), "map_1_100"));
        Path newPackage = copyFolder(bundled, temporaryFolder.getRoot().toPath().resolve("map_1_101"));
        // Package 101 differs from 100 only in its centre tile, which is replaced with the default
        // overlay tile, so the two packages can be told apart by that tile's bytes.
        Files.copy(Paths.get("src/main/assets/Maps/overlay_default_tile.png"), newPackage.resolve(centreTile), StandardCopyOption.REPLACE_EXISTING);
        localServer.server.publishMap(newPackage.toFile());
        // Map 1's row now names 101 as its overlay package, and the server holds that package for
        // start-up to fetch.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("UPDATE Maps SET overlay_suffix = ? WHERE _id = 1", new Object[] {"101"});
        GOMapManager.from(app).flush(app);

        MainMobileActivity activity = launchHome();
        GoogleMapFragment fragment = openMap(activity);
        // Each of the four venues gets a marker.
        assertEquals(4, venues(fragment).size());
        // Framed on the festival site.
        assertEquals(47.2104, map(fragment).getCameraPosition().target.latitude, 0.002);
        assertEquals(-1.5600, map(fragment).getCameraPosition().target.longitude, 0.003);
        assertEquals(1, map(fragment).getTileOverlays().size());
        TileProvider overlay = map(fragment).getTileOverlays().get(0).getTileProvider();
        // Before the download, the overlay serves package 100's centre tile.
        assertArrayEquals(Files.readAllBytes(bundled.resolve(centreTile)), overlay.getTile((int) centre.x, (int) centre.y, 16).data);
        Object mapData = ReflectionHelpers.getField(fragment, "mapData");

        // Runs the services that start-up started, among them the package download, and then lets
        // their results reach the main thread.
        runStartedServices();
        settle();
        // The same TileProvider now returns package 101's tile, and mapData has been replaced by a
        // new object.
        assertArrayEquals(Files.readAllBytes(newPackage.resolve(centreTile)), overlay.getTile((int) centre.x, (int) centre.y, 16).data);
        assertNotSame(mapData, ReflectionHelpers.getField(fragment, "mapData"));

        // Tapping a marker shows the footer, and tapping the footer opens the venue's detail
        // screen.
        map(fragment).performMarkerClick(marker(fragment, "Main Stage"));
        idle(1000);
        View footer = fragment.getView().findViewById(R.id.map_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Intent venue = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenueDetailFragment.class.getName(), venue.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // The Main Stage is venue id 1 in the fragment arguments.
        assertEquals(1, venue.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }

    /** The tag filter's picker narrows the markers to the venues of the picked tag. */
    @Test
    public void tagFilterNarrowsTheMarkers() {
        MainMobileActivity activity = launchHome();
        GoogleMapFragment fragment = openMap(activity);
        ((ViewGroup) fragment.getView().findViewById(R.id.filter_view)).getChildAt(0).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        // The picker is made visible so its RecyclerView lays out rows that can be searched by
        // their text.
        GOOneFragmentActivity picker = Robolectric.buildActivity(GOOneFragmentActivity.class, pickerIntent).setup().visible().get();
        idle(1000);
        RecyclerView tags = recyclerView(picker.getWindow().getDecorView());
        // Clicks every laid-out row whose text is Services; if none matches, the finishing check
        // fails.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("Services".equals(((TextView) tags.getChildAt(i).findViewById(R.id.go_filter_picker_text)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the main activity by hand.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits for up to 100 rounds until exactly one marker remains.
        for (int i = 0; i < 100 && venues(fragment).size() != 1; i++) {
            settle();
        }
        assertEquals(1, venues(fragment).size());
        // marker throws if the Food Court marker is missing.
        marker(fragment, "Food Court");
    }

    /**
     * A personal marker added by a long press is there again after a restart, then renamed
     * and deleted from its footer.
     */
    @Test
    public void personalMarkerIsFoundAgainAfterARestart() {
        GoogleMapFragment fragment = openMap(launchHome());
        // A long press at that point opens the naming dialog for a personal marker.
        map(fragment).performMapLongClick(new LatLng(47.2101, -1.5590));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // editText finds the dialog's text field by walking its view tree.
        editText(dialog.getWindow().getDecorView()).setText("Our tent");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);

        // The app starts again in a new process.
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        // With the manager cleared, the map must load the marker from what was saved.
        fragment = openMap(launchHome());
        // mPersonalMarkerMap holds the personal markers, apart from the venue markers.
        Map<String, ?> personal = ReflectionHelpers.getField(fragment, "mPersonalMarkerMap");
        assertEquals(1, personal.size());
        Object tent = personal.values().iterator().next();
        assertEquals("Our tent", ReflectionHelpers.callInstanceMethod(tent, "getVenueTitle"));

        map(fragment).performMarkerClick(ReflectionHelpers.callInstanceMethod(tent, "getMarker"));
        idle(1000);
        View footer = fragment.getView().findViewById(R.id.map_footer);
        // Tapping the footer of a personal marker opens a dialog whose positive button renames it.
        footer.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText("Camp");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        // The rename reaches map 1 as GOMapManager holds it.
        assertEquals("Camp", GOMapManager.from(fragment.getContext()).getMaps().get(1).getPersonalMarkers().get(0).getVenueTitle());
        // A second tap opens the dialog again, and its negative button deletes the marker.
        footer.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        // personal is the fragment's live map read earlier, so its being empty shows the fragment
        // dropped the marker as well.
        assertTrue(personal.isEmpty());
        assertTrue(GOMapManager.from(fragment.getContext()).getMaps().get(1).getPersonalMarkers().isEmpty());
    }

    /**
     * A venue on no map opens on the Google map from its locate button; its directions button
     * opens a route from the user's position.
     */
    @Test
    public void directionsLeadFromTheUsersPositionToAVenueOnNoMap() {
        // The Food Court is on no map; the user stands at the Main Stage.
        Context app = RuntimeEnvironment.getApplication();
        // Deleting venue 4's location rows takes the Food Court off every map; flush follows the
        // edit.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("DELETE FROM VenuesLocations WHERE venue_id = ?", new Object[] {4});
        GOMapManager.from(app).flush(app);
        // The last known position is set to this fix.
        allowLocation(fix(47.2105, -1.5612));

        MainMobileActivity activity = launchHome();
        // The venues cell is found by its tag as it stands.
        activity.findViewById(R.id.left_drawer).findViewWithTag("venues/R:100005").performClick();
        idle(1000);
        openVenue(activity, "Food Court");
        current(activity).getView().findViewById(R.id.locate_button).performClick();
        // The locate button starts a map screen activity, which is built from that intent and made
        // visible.
        GOOneFragmentActivity mapScreen = Robolectric.buildActivity(GOOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        idle(1000);
        // The itinerary button starts the directions.
        mapScreen.findViewById(R.id.action_bar_itinerary).performClick();

        Intent route = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr is the user's fix printed with six decimals. Only the URL's prefix is checked, and
        // the full URL serves as the failure message.
        assertTrue(route.getDataString(), route.getDataString().startsWith(
                "http://maps.google.com/maps?f=d&source=s_d&saddr=47.210500,-1.561200&daddr=47.209800,-1.563000&"));
    }

    /**
     * The map's search button opens the system search; the venue picked in the results is
     * focused on the map when it shows again.
     */
    @Test
    @Config(shadows = SearchFavoritesRatingFromStartTest.SystemSearchManager.class)
    public void mapSearchFocusesThePickedVenue() {
        ActivityController<MainMobileActivity> main = AppStart.launch(null, true);
        GoogleMapFragment fragment = openMap(main.get());
        ArrayList<View> searchButton = new ArrayList<>();
        // The search button is found by its content description, taken from the text manager so it
        // matches the app's own string.
        fragment.getView().findViewsWithText(searchButton, GOTextManager.from(main.get()).getString(51102), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        searchButton.get(0).performClick();
        idle(1000);

        Dialog searchDialog = ShadowDialog.getLatestDialog();
        // The system search view is looked up by its framework id name, search_view in the android
        // package.
        SearchView searchView = searchDialog.findViewById(searchDialog.getContext().getResources().getIdentifier("search_view", "id", "android"));
        // Submitting the query starts the search results activity.
        searchView.setQuery("club", true);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView list = loadedList(results);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the only result finishes the results screen.
        list.performItemClick(list, 0, list.getAdapter().getItemId(0));
        assertTrue(results.isFinishing());

        // Pausing and resuming the main activity makes the map show again, and it then focuses the
        // picked venue.
        main.pause().resume();
        idle(1000);
        View footer = fragment.getView().findViewById(R.id.map_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        ArrayList<View> title = new ArrayList<>();
        // The footer shows Club Tent exactly once.
        footer.findViewsWithText(title, "Club Tent", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }

    /** With the user's position known, a tapped marker's footer tells the walking time to it. */
    @Test
    public void footerTellsTheWalkingTimeFromTheUsersPosition() {
        // At the Food Court, about 420 m from the Forest Stage.
        allowLocation(fix(47.2098, -1.5630));

        MainMobileActivity activity = launchHome();
        GoogleMapFragment fragment = openMap(activity);
        map(fragment).performMarkerClick(marker(fragment, "The Forest Stage"));
        idle(1000);
        // The walking time sits in the footer's right part, whose parent must be visible.
        TextView time = fragment.getView().findViewById(R.id.map_footer_right_distance_time_text);
        assertEquals(View.VISIBLE, ((View) time.getParent()).getVisibility());
        assertEquals("10 min walk", time.getText().toString());
    }

    /**
     * With location ready, the friends button opens the onboarding on its Facebook step, then,
     * once logged in, on its sharing step; sharing on, the friends' positions from the server
     * become pins; the picker, its friends shown, turns sharing off and the pins go.
     */
    @Test
    public void friendsFinderSharesThenShowsFriendsAndStopsSharingFromThePicker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // addUser returns the server's id for Me, which is set as the app's user.
        int me = localServer.server.addUser("fb-me", "Me", null);
        localServer.server.addUser("fb-anna", "Anna", "https://example.org/anna.png");
        localServer.server.setFriends("fb-me", "fb-anna");
        // Anna is Me's friend and has a stored position near the site.
        localServer.server.setLocation("fb-anna", 47.2110, -1.5590);
        GOAccountManager.from(app).setUserProjectId(me);
        // Location is granted with no last fix.
        allowLocation(null);

        MainMobileActivity activity = launchHome();
        GoogleMapFragment fragment = openMap(activity);
        ViewGroup filters = fragment.getView().findViewById(R.id.filter_view);
        // The filter bar's second child is the friends button, which here starts the onboarding
        // activity.
        filters.getChildAt(1).performClick();
        GOOneFragmentActivity onboarding = Robolectric.buildActivity(GOOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1000);
        // The Facebook step's button starts the login screen, and its answer carries the
        // user_friends permission.
        onboarding.findViewById(R.id.onboarding_positive_button).performClick();
        Intent login = shadowOf(onboarding).getNextStartedActivity();
        shadowOf(onboarding).receiveResult(login, Activity.RESULT_OK, facebookLoginAnswer(login, "user_friends"));
        idle(1000);
        assertEquals("Share your position with your friends", ((TextView) onboarding.findViewById(R.id.onboarding_title)).getText().toString());
        ArrayList<View> text = new ArrayList<>();
        onboarding.getWindow().getDecorView().findViewsWithText(text, "See where your friends are on the map", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        // Agreeing to share finishes the onboarding.
        onboarding.findViewById(R.id.onboarding_positive_button).performClick();
        assertTrue(onboarding.isFinishing());
        // Running the started services lets sharing begin and the friends' positions arrive; one
        // pin appears, for Anna.
        runStartedServices();
        settle();
        Map<String, ?> friendPins = ReflectionHelpers.getField(fragment, "friendMarkers");
        assertEquals(1, friendPins.size());

        // With sharing on, the same button now opens the picker.
        filters.getChildAt(1).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        GOOneFragmentActivity picker = Robolectric.buildActivity(GOOneFragmentActivity.class, pickerIntent).setup().get();
        idle(1000);
        ListView friends = picker.findViewById(R.id.ff_picker_friends_list);
        // The picker has three rows; row 1 is the Show my friends header, and it is checked.
        assertEquals(3, friends.getAdapter().getCount());
        View showFriends = friends.getAdapter().getView(1, null, friends);
        assertEquals("Show my friends", ((TextView) showFriends.findViewById(R.id.ff_picker_header_text)).getText().toString());
        assertTrue(((CheckBox) showFriends.findViewById(R.id.ff_picker_header_check)).isChecked());
        ((CheckBox) friends.getAdapter().getView(0, null, friends).findViewById(R.id.ff_picker_header_check)).setChecked(false);
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(1000);
        assertTrue(friendPins.isEmpty());
        assertFalse(FriendsFinderManager.from(app).isFriendSharingActivated());
    }

    /**
     * With nothing ready, the friends button opens the onboarding on its location step; a
     * refusal the system will not ask again is kept and leads to the Facebook step, whose button
     * starts the SDK's login screen; once the onboarding is left, the picker shows the steps still
     * to do and its Facebook button starts the same login, whose answer connects the user.
     */
    @Test
    public void friendsOnboardingGoesFromARefusedLocationToTheFacebookLogin() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on but the permission is not granted, so the onboarding starts on its
        // location step.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        MainMobileActivity activity = launchHome();
        GoogleMapFragment fragment = openMap(activity);
        ((ViewGroup) fragment.getView().findViewById(R.id.filter_view)).getChildAt(1).performClick();
        GOOneFragmentActivity onboarding = Robolectric.buildActivity(GOOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1000);
        onboarding.findViewById(R.id.onboarding_positive_button).performClick();
        // The location step's button requests fine location, and the denial is delivered by hand.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions[0]);
        onboarding.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        idle(1000);
        // The refusal is kept in the goevent secure preferences as never ask again, and the stage
        // moves on to the Facebook login.
        assertTrue(new SecureSharedPreferences("goevent", app).getBoolean(GOUtils.getLocationNeverAskAgain(), false));
        assertEquals(FriendsFinderManager.OnBoardingManager.Stage.FACEBOOK_LOGIN, FriendsFinderManager.OnBoardingManager.currentStage(app));

        onboarding.findViewById(R.id.onboarding_positive_button).performClick();
        // The Facebook step starts the SDK's FacebookActivity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

        // Facebook declined: the onboarding ends, and the picker shows the setup steps left.
        onboarding.findViewById(R.id.onboarding_negative_button).performClick();
        assertTrue(onboarding.isFinishing());
        ((ViewGroup) fragment.getView().findViewById(R.id.filter_view)).getChildAt(1).performClick();
        GOOneFragmentActivity picker = Robolectric.buildActivity(GOOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1000);
        // With location refused, the picker shows the settings block and the location instruction
        // link.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ff_picker_settings).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ff_picker_location_instruction_link).getVisibility());
        // The Facebook instruction is numbered as the second step.
        assertEquals("2. " + GOTextManager.from(app).getString(106503), ((TextView) picker.findViewById(R.id.ff_picker_fb_instruction)).getText().toString());
        picker.findViewById(R.id.ff_picker_fb_button).performClick();
        Intent login = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // The login answer connects the user with the friends permission and hides the picker's
        // Facebook button.
        shadowOf(picker).receiveResult(login, Activity.RESULT_OK, facebookLoginAnswer(login, "user_friends"));
        idle(1000);
        assertEquals(FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION, FriendsFinderManager.from(app).getFacebookFriendsFinderStatus());
        assertEquals(View.GONE, picker.findViewById(R.id.ff_picker_fb_button).getVisibility());
    }

    /** The answer of the SDK's login screen the intent started: logged in as fb-me, the permissions given. */
    private static Intent facebookLoginAnswer(Intent login, String... permissions) throws ClassNotFoundException {
        // The token belongs to fb-me and lists the given permissions; its other fields are null.
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "fb-me", Arrays.asList(permissions),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // LoginClient's Request and Result are SDK classes reached by reflection. The result is
        // built from the request the login intent carries and put under the result key that
        // matches the request key.
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ClassParameter.from(Class.forName("com.facebook.login.LoginClient$Request"), login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request")),
                ClassParameter.from(AccessToken.class, token));
        return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
    }

    /**
     * The Main Stage's link opens the AR screen; standing south of the Forest Stage, the
     * phone facing north, the footer shows that stage and what plays there, and opens it.
     */
    @Test
    public void arScreenFromTheMainStageLinkSelectsTheVenueAhead() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers a back camera with 60 and 40 degree view angles, then releases it so the AR
        // screen can open it itself.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "40");
        camera.setParameters(parameters);
        camera.release();
        // Camera and location are both granted before the AR screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        allowLocation(null);
        // Silver Foxes play at the Forest Stage all day.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO Shows (_id, venue_id, object_type, object_id, date_start, time_start, date_end, time_end)"
                + " VALUES (21, 2, 2, 6, date('now', 'localtime'), '00:00:00', date('now', 'localtime'), '23:59:59')");

        // The controller is built without setup, so the sensors can be added before the activity
        // is created.
        ActivityController<GOOneFragmentActivity> arScreen = Robolectric.buildActivity(GOOneFragmentActivity.class,
                followMainStageLink());
        SensorManager sensors = (SensorManager) arScreen.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer and magnetometer are added as the default sensors that sensorEvent and
        // the screen look up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        GOOneFragmentActivity ar = arScreen.setup().visible().get();
        idle(1000);

        // South of the Forest Stage, the phone held upright facing north.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location arrives as a simulated update after the screen is up.
        shadowOf(locationManager).simulateLocation(fix(47.2100, -1.5580));
        // Each reading is sent 50 times with the same values: gravity along +y, and a field with
        // negative y and z.
        for (int i = 0; i < 50; i++) {
            shadowOf(sensors).sendSensorEventToListeners(sensorEvent(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f));
            shadowOf(sensors).sendSensorEventToListeners(sensorEvent(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0f, -20f, -40f));
        }
        idle(1000);

        assertEquals("The Forest Stage", ((TextView) ar.findViewById(R.id.ar_main_title)).getText().toString());
        assertEquals("Silver Foxes", ((TextView) ar.findViewById(R.id.ar_title)).getText().toString());
        // The distance reads in yards, as 256 yd.
        assertEquals("256 yd", ((TextView) ar.findViewById(R.id.ar_distance)).getText().toString());
        // The detail button opens the selected show.
        ar.findViewById(R.id.ar_detail).performClick();
        Intent detail = shadowOf(ar).getNextStartedActivity();
        assertEquals(6, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
        assertEquals(2, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_TYPE"));
    }

    /** A venue's link to a map the app does not have (7) opens an empty map screen instead of crashing. */
    @Test
    public void linkToAMissingMapOpensWithoutCrashing() {
        // Map 7 does not exist: the screen opens with a view and no markers.
        GoogleMapFragment fragment = mapFromMainStageLinkTo("internal://maps/7");
        settle();
        assertNotNull(fragment.getView());
        assertTrue(venues(fragment).isEmpty());
    }

    /** A venue's link to the map with the Services tag selected first shows that tag's venue (Food Court). */
    @Test
    public void linkToTheMapWithATagSelectedShowsItsVenues() {
        // The link's S:2 is used as it stands; the wait ends as soon as markers appear.
        GoogleMapFragment fragment = mapFromMainStageLinkTo("internal://maps/1/S:2");
        for (int i = 0; i < 100 && venues(fragment).isEmpty(); i++) {
            settle();
        }
        assertEquals(1, venues(fragment).size());
        marker(fragment, "Food Court");
    }

    /**
     * From the app's start, opens the Main Stage's page from the left menu's venues and taps the
     * first link of its description; returns the intent of the screen it starts.
     */
    private static Intent followMainStageLink() {
        MainMobileActivity activity = launchHome();
        activity.findViewById(R.id.left_drawer).findViewWithTag("venues/R:100005").performClick();
        idle(1000);
        openVenue(activity, "Main Stage");
        TextView description = current(activity).getView().findViewById(R.id.description_text_view);
        Spanned text = (Spanned) description.getText();
        // Calls the first clickable span's onClick, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        // Returns the next intent the activity started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Gives the Main Stage's description a single link to href, follows it and returns the map screen's fragment. */
    private static GoogleMapFragment mapFromMainStageLinkTo(String href) {
        // href is placed between double quotes without escaping, so it must not contain one.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("UPDATE Venues SET description = ? WHERE _id = 1", new Object[] {"<p><a href=\"" + href + "\">The map</a></p>"});
        GOOneFragmentActivity mapScreen = Robolectric.buildActivity(GOOneFragmentActivity.class,
                followMainStageLink()).setup().get();
        // The fragment sits in the screen's R.id.fragment container.
        return (GoogleMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps the venue's row in the venues list shown in the main activity. */
    private static void openVenue(MainMobileActivity activity, String title) {
        ListView venues = loadedList(current(activity).getView());
        for (int i = 0; i < venues.getAdapter().getCount(); i++) {
            Object row = venues.getAdapter().getItem(i);
            // Rows that are not GODatabaseHashMap are skipped. Every row whose Title matches is
            // clicked, with the list itself passed as the clicked view.
            if (row instanceof GODatabaseHashMap && title.equals(((GODatabaseHashMap) row).getString("Title"))) {
                venues.performItemClick(venues, i, 0);
            }
        }
        idle(1000);
    }

    /**
     * Depth-first search for the first EditText in child order; returns null if the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first search, for the first RecyclerView.
     */
    private static RecyclerView recyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recyclerView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SensorEvent sensorEvent(SensorManager sensors, int type, float... values) {
        // The sensor is the manager's default of that type, which exists only after addSensor; the
        // event gets high accuracy and the current timestamp.
        return SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(System.nanoTime()).build();
    }

    /** Grants the fine location, turns GPS and network on and sets the last known position (may be null). */
    private static void allowLocation(Location lastKnown) {
        // Grants fine location and enables both providers; a non-null lastKnown is stored as the
        // last fix of the GPS provider only.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (lastKnown != null) {
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        }
    }

    private static Path copyFolder(Path from, Path to) throws IOException {
        // Walks from recursively, recreates each regular file's parent folders under to, and
        // copies the file there. Files.copy without options fails if a target already exists.
        // Returns to, so the copy's root can be used directly.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    Files.createDirectories(to.resolve(from.relativize(file)).getParent());
                    Files.copy(file, to.resolve(from.relativize(file)));
                }
            }
        }
        return to;
    }

    private static Location fix(double latitude, double longitude) {
        // A GPS fix with 10 m accuracy, timestamped now.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
