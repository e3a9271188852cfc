/*
 * Robolectric tests that start the app at its home activity and walk the schedule screens a user
 * reaches from the left menu: the venues list A to Z and by distance, a venue's detail with its
 * links, tags, shows and map button, a venue's schedule with its rating footer, and the discover
 * grid during, before and after the festival. Each test first edits the sample database or config,
 * then calls launchHome, so the screens load the edited data. After every click the test waits
 * with idle or ScheduleScreens.settle before reading current(activity), because the screens load
 * their lists in the background. The distance tests share one helper that plants a last known GPS
 * position and then switches the list's sort order.
 */
package com.allevan.android.goevent.modules.base.schedule;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.AppStart.positionOf;
import static com.allevan.android.goevent.AppStart.rows;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleScreens.openFromLeftMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesListFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * From the start of the app (GoeventApplication, then the main activity): the left menu's
 * venues cell, the venues A-Z and by distance, a venue's detail and a venue's schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VenuesFromStartTest {

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        // Runs before every test, after the rule's setup, so the providers exist before any test
        // touches the database or launches the home activity.
        AppStart.startContentProviders();
    }

    @Test
    public void venuesFromTheLeftMenuAToZOpenAVenueDetail() {
        // Gives venue 1 a link before launchHome, so the detail opened below has a link row to
        // click. The URL is the one asserted when that row's intent is read.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE Venues SET link1 = 'https://example.org/main-stage' WHERE _id = 1");
        MainMobileActivity activity = launchHome();
        // Looks up the menu cell by this exact view tag through findViewWithTag, so the string
        // must match the cell's tag as it stands.
        openFromLeftMenu(activity, "venues/R:100005");
        assertEquals(VenuesListFragment.class, current(activity).getClass());

        // "The Forest Stage" sorts as "forest stage"; one header per initial.
        ListView list = loadedList(current(activity).getView());
        // Four venues, sorted by title with a leading "The" ignored. A header is expected only on
        // the first row of each initial: row 0 has C, row 3 has M, and rows 1 and 2 (both F) are
        // not checked.
        List<GODatabaseHashMap> venues = rows(list.getAdapter());
        assertEquals(4, venues.size());
        assertEquals("Club Tent", venues.get(0).getString("Title"));
        assertEquals("C", venues.get(0).getHeader());
        assertEquals("Food Court", venues.get(1).getString("Title"));
        assertEquals("The Forest Stage", venues.get(2).getString("Title"));
        assertEquals("Main Stage", venues.get(3).getString("Title"));
        assertEquals("M", venues.get(3).getHeader());

        // Main Stage has a description: its detail, with its seven shows and the locate button.
        list.performItemClick(list, positionOf(list, "Main Stage"), 0);
        // Gives the click's fragment change and the detail's load time to finish before
        // current(activity) is read.
        idle(1000);
        assertEquals(VenueDetailFragment.class, current(activity).getClass());
        View detail = current(activity).getView();
        assertEquals("Main Stage", ((TextView) detail.findViewById(R.id.title_text_view)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.description_text_view)).getText().toString().startsWith("The biggest stage"));
        // Main Stage's shows in the sample data, as the comment above says: seven rows in the
        // shows strip.
        assertEquals(7, ((RecyclerView) detail.findViewById(R.id.shows_recycler)).getAdapter().getItemCount());
        // Its tags (Stages, Venues) and its link, which opens.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.tags_recycler)).getAdapter().getItemCount());
        RecyclerView links = detail.findViewById(R.id.links_recycler);
        assertEquals(1, links.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out. Without these
        // two calls getChildAt(0) would return null.
        links.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        links.layout(0, 0, 1080, 400);
        links.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue. This one
        // is the link's view intent, which carries the URL set at the start of the test.
        assertEquals("https://example.org/main-stage", shadowOf(activity).getNextStartedActivity().getDataString());

        View locate = detail.findViewById(R.id.locate_button);
        assertEquals(View.VISIBLE, locate.getVisibility());
        locate.performClick();
        // The link's intent was already taken off the queue above, so the next one is the locate
        // button's map screen.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapFragment.class.getName(), map.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // The map is asked to focus on venue _id 1, the Main Stage whose detail is open.
        assertEquals(1, map.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID"));

        // A show starred there is a favourite show: the first, show 1 (Blue Harbor's, artist 3).
        RecyclerView shows = detail.findViewById(R.id.shows_recycler);
        shows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shows.layout(0, 0, 1080, 1920);
        shows.getChildAt(0).findViewById(R.id.show_favorite).performClick();
        // Favourites are kept as a set of show ids in string form. Starring the first row leaves
        // exactly {"1"}.
        assertEquals(Collections.singleton("1"), GOFavoriteManager.from(activity).getShows());
        // The map loads its venues, lays out, and opens on the Main Stage, its footer open.
        GOOneFragmentActivity mapScreen = Robolectric.buildActivity(GOOneFragmentActivity.class, map).setup().get();
        ScheduleScreens.settle();
        idle(1000);
        GoogleMapFragment mapFragment = (GoogleMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The fragment keeps the map in a private field named "map", which is read by reflection.
        // The camera target must lie within 0.0001 degrees of the Main Stage's coordinates.
        LatLng target = ((GoogleMap) ReflectionHelpers.getField(mapFragment, "map")).getCameraPosition().target;
        assertEquals(47.2105, target.latitude, 0.0001);
        assertEquals(-1.5612, target.longitude, 0.0001);
        assertEquals(View.VISIBLE, mapScreen.findViewById(R.id.map_footer).getVisibility());
    }

    @Test
    public void venuesByDistanceFromTheLastKnownPosition() {
        // The cells tell the distance (US locale: yards).
        ListView list = venuesByDistanceFromTheFoodCourt();
        // Nearest first from the Food Court's position: Food Court, then Main Stage, Club Tent and
        // The Forest Stage.
        List<GODatabaseHashMap> venues = rows(list.getAdapter());
        assertEquals(4, venues.size());
        assertEquals("Food Court", venues.get(0).getString("Title"));
        assertEquals("Main Stage", venues.get(1).getString("Title"));
        assertEquals("Club Tent", venues.get(2).getString("Title"));
        assertEquals("The Forest Stage", venues.get(3).getString("Title"));
        View nearest = list.getAdapter().getView(positionOf(list, "Food Court"), null, list);
        // The planted position sits at the Food Court, so its distance rounds to 0. The US locale
        // shows the unit as yards.
        assertEquals("0 yd", ((TextView) nearest.findViewById(R.id.go_list_view_cell_subtitle2)).getText().toString());
    }

    /** By distance, a venue without coordinates (Club Tent) stays listed, last and without a distance. */
    @Test
    public void venueWithoutCoordinatesIsListedLastByDistance() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing only the latitude of venue 3 (Club Tent) is enough to take away its distance.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("UPDATE Venues SET gps_latitude = NULL WHERE _id = 3");
        ListView list = venuesByDistanceFromTheFoodCourt();
        List<GODatabaseHashMap> venues = rows(list.getAdapter());
        assertEquals(4, venues.size());
        // The Forest Stage moves up to third because Club Tent, now without a distance, sorts
        // after every venue that has one.
        assertEquals("The Forest Stage", venues.get(2).getString("Title"));
        assertEquals("Club Tent", venues.get(3).getString("Title"));
        View cell = list.getAdapter().getView(positionOf(list, "Club Tent"), null, list);
        // A venue without coordinates shows an empty distance text rather than a number.
        assertEquals("", ((TextView) cell.findViewById(R.id.go_list_view_cell_subtitle2)).getText().toString());
    }

    @Test
    public void venueWithoutDetailOpensItsScheduleWithLocateAndRating() {
        // Club Tent has no description, links or photo: the list opens its schedule. Made rateable here.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE Venues SET is_rateable = 1 WHERE _id = 3");
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "venues/R:100005");
        ListView venues = loadedList(current(activity).getView());
        venues.performItemClick(venues, positionOf(venues, "Club Tent"), 0);
        idle(1000);
        // idle lets the screen change happen; settle then lets the schedule's background load
        // deliver its rows.
        ScheduleScreens.settle();

        assertEquals(VenueScheduleListFragment.class, current(activity).getClass());
        View screen = current(activity).getView();
        ListView list = loadedList(screen);
        // Shows 4, 5, 9, 13, 18 and 20, then the venue's rating below them.
        assertEquals(6, rows(list.getAdapter()).size());
        // One footer, the rating view. hasRateView checks that this footer really is a rating
        // view.
        assertEquals(1, list.getFooterViewsCount());
        assertTrue(hasRateView(list));

        View locate = screen.findViewById(R.id.action_bar_locate);
        assertEquals(View.VISIBLE, locate.getVisibility());
        locate.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapFragment.class.getName(), map.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // The locate intent carries both a map id (1) and the venue to focus on (3, Club Tent).
        assertEquals(1, map.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID"));
        assertEquals(3, map.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID"));
    }

    /** The discover home and the artists list from the left menu each open a detail in place. */
    @Test
    public void discoverAndArtistsFromTheLeftMenuOpenADetail() {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "discover");
        assertEquals(DiscoverFragment.class, current(activity).getClass());
        // A 20000 px tall layout binds every cell of the grid. Without it,
        // findViewHolderForAdapterPosition returns null for cells off screen.
        RecyclerView grid = current(activity).getView().findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        // The shows on air first, then the upcoming ones, then the ended ones, dimmed.
        int rank = 0;
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            ImageView image = cell.findViewById(R.id.discover_cell_image);
            if (image != null) {
                int cellRank = cell.findViewById(R.id.discover_cell_on_air).getVisibility() == View.VISIBLE ? 0 : image.getColorFilter() == null ? 1 : 2;
                assertTrue(cellRank >= rank);
                rank = cellRank;
            }
        }
        // Ending at 2 proves at least one ended show exists and comes last.
        assertEquals(2, rank);
        // Festival header, today's header, then the show on air: The Night Owls.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(1000);
        assertEquals(ObjectDetailFragment.class, current(activity).getClass());
        assertEquals("The Night Owls", ((TextView) current(activity).getView().findViewById(R.id.title_text_view)).getText().toString());

        openFromLeftMenu(activity, "artists");
        assertEquals(ArtistsListFragment.class, current(activity).getClass());
        ListView list = loadedList(current(activity).getView());
        // The row at position 1 is read before the click so its title can be compared with the
        // detail that opens.
        GODatabaseHashMap first = (GODatabaseHashMap) list.getAdapter().getItem(1);
        list.performItemClick(list, 1, 0);
        idle(1000);
        assertEquals(ObjectDetailFragment.class, current(activity).getClass());
        assertEquals(first.getString("Title"), ((TextView) current(activity).getView().findViewById(R.id.title_text_view)).getText().toString());
    }

    /** Before and after the festival: the discoverable events and artists, no day headers, each period's header. */
    @Test
    public void discoverBeforeAndAfterTheFestivalShowsEventsAndArtists() {
        Context app = RuntimeEnvironment.getApplication();
        // One day in milliseconds is 86,400,000. The first pass sets the festival 5 to 7 days
        // ahead (before it), the second 7 to 5 days back (after it).
        long day = 24 * 3600000L;
        for (long[] dates : new long[][] {{5, 7}, {-7, -5}}) {
            // Both dates are written before launchHome in each pass, so each launch reads that
            // pass's period.
            AppStart.setConfig("event_date_start", GCSQLiteUtils.sqliteDateString(new Date(System.currentTimeMillis() + dates[0] * day)));
            AppStart.setConfig("event_date_end", GCSQLiteUtils.sqliteDateString(new Date(System.currentTimeMillis() + dates[1] * day)));

            MainMobileActivity activity = launchHome();
            openFromLeftMenu(activity, "discover");
            RecyclerView grid = current(activity).getView().findViewById(R.id.grid);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 4000);

            // A positive start offset means the first pass, before the festival, which uses the
            // before/during header. The second pass uses the after header.
            String header = dates[0] > 0 ? "discover_header_beforeduring_en" : "discover_header_after_en";
            ImageView image = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.discover_header_image);
            // assertSame needs the header to show the very bitmap object that the image manager
            // returns for that name, not just an equal one.
            assertSame(GOImageManager.from(app).getDesignBitmap(header), ((BitmapDrawable) image.getDrawable()).getBitmap());
            // The header, then the 2 discoverable events and the 7 discoverable artists.
            List<String> titles = new ArrayList<>();
            View fireworks = null;
            // Collects the title of every titled cell after the header. fireworks keeps the last
            // cell titled "Fireworks", or stays null if there is none.
            for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
                View cell = grid.findViewHolderForAdapterPosition(i).itemView;
                TextView title = cell.findViewById(R.id.discover_cell_title);
                if (title != null) {
                    titles.add(title.getText().toString());
                    fireworks = "Fireworks".equals(title.getText().toString()) ? cell : fireworks;
                }
            }
            // Nine titles: the 2 discoverable events and the 7 discoverable artists, with no day
            // headers among them.
            assertEquals(9, titles.size());
            assertTrue(titles.containsAll(Arrays.asList("Opening Parade", "Fireworks", "Aurora Lane", "Velvet Static")));

            fireworks.performClick();
            idle(1000);
            assertEquals(ObjectDetailFragment.class, current(activity).getClass());
            assertEquals("Fireworks", ((TextView) current(activity).getView().findViewById(R.id.title_text_view)).getText().toString());
        }
    }

    /**
     * With the last known position at the Food Court, the left menu's venues list in its second
     * sort order (distance, nearest first), loaded.
     */
    private static ListView venuesByDistanceFromTheFoodCourt() {
        Context app = RuntimeEnvironment.getApplication();
        // Without the fine location permission and an enabled GPS provider, the last known
        // location would not be available to the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.2098);
        here.setLongitude(-1.5630);
        here.setAccuracy(10);
        // The fix is stamped with the current time and an accuracy of 10 metres, so it counts as
        // fresh and precise.
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "venues/R:100005");
        View screen = current(activity).getView();
        ((RadioGroup) screen.findViewById(R.id.sort_view)).getChildAt(1).performClick();
        // Lets the re-sorted load deliver before the list is returned.
        ScheduleScreens.settle();
        return loadedList(screen);
    }

    /**
     * Builds each position's view afresh with getView rather than reading laid-out children, so it
     * needs no measure or layout. With a footer added, the list's adapter also counts the footer's
     * position.
     */
    private static boolean hasRateView(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list) instanceof GORateItemView) {
                return true;
            }
        }
        return false;
    }
}
