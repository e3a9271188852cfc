/*
 * Robolectric tests that start the app and reach search, favourites with their reminder, and venue
 * ratings against LocalServerRule's local server. The class-wide Config installs
 * SystemSearchManager so that the system search dialog can open. Activities started by clicks are
 * built by hand from the recorded intents. Rating results arrive off the main thread, so those
 * tests poll with short sleeps for up to 10 seconds before asserting.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleScreens.openFromLeftMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.modules.base.schedule.ScheduleScreens;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsListFragment;
import com.allevan.android.goevent.modules.search.SearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * From the start of the app (GoeventApplication, then the main activity): a search from a
 * list's search row to a detail, a starred show on the right menu's favourites page with its
 * reminder, and a venue rated on its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SearchFavoritesRatingFromStartTest.SystemSearchManager.class)
public class SearchFavoritesRatingFromStartTest {

    /**
     * The system's search service, which Robolectric leaves out (no search UI would open): for this
     * app, whose manifest names SearchActivity as default_searchable, it reads that activity's
     * searchable XML, as Android does for the device's first user.
     */
    @Implements(SearchManager.class)
    public static class SystemSearchManager extends ShadowSearchManager {
        /**
         * Whatever component is asked for, this returns SearchActivity's searchable info.
         * GET_META_DATA is needed so the ActivityInfo carries the meta-data that points to the
         * searchable XML. The hidden static SearchableInfo.getActivityMetaData(Context,
         * ActivityInfo, int) is called by reflection with user 0. If the activity is not found,
         * null is returned, meaning there is nothing searchable.
         */
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName componentName) {
            Context app = RuntimeEnvironment.getApplication();
            try {
                ActivityInfo searchActivity = app.getPackageManager().getActivityInfo(
                        new ComponentName(app, SearchActivity.class), PackageManager.GET_META_DATA);
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ReflectionHelpers.ClassParameter.from(Context.class, app),
                        ReflectionHelpers.ClassParameter.from(ActivityInfo.class, searchActivity),
                        ReflectionHelpers.ClassParameter.from(int.class, 0));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Supplies the local server that the app's lists and the rating calls talk to.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        AppStart.startContentProviders();
    }

    /** The artists list's search row opens the search; the query lists the artist, whose page a tap opens. */
    @Test
    public void artistsSearchRowFindsAnArtistAndOpensItsPage() {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "artists");
        assertEquals(ArtistsListFragment.class, current(activity).getClass());
        ListView artists = loadedList(current(activity).getView());
        // Position 0 of the artists list is its search row, and clicking it opens the system
        // search dialog through the shadowed SearchManager.
        artists.performItemClick(artists, 0, 0);
        idle(1000);

        // The system's search dialog: the query typed and submitted goes to the searchable activity.
        Dialog searchDialog = ShadowDialog.getLatestDialog();
        assertTrue(searchDialog.isShowing());
        // search_view is a platform id, so it is looked up by name in the "android" package.
        SearchView searchView = searchDialog.findViewById(searchDialog.getContext().getResources()
                .getIdentifier("search_view", "id", "android"));
        // Cleared so that the next started activity is the search intent that the submit sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The second argument submits the query, which sends ACTION_SEARCH to the searchable
        // activity.
        searchView.setQuery("harb", true);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());

        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView list = loadedList(results);
        // The query "harb" matches exactly one entry, the artist "Blue Harbor".
        assertEquals(1, list.getAdapter().getCount());
        // Unlike the other clicks here, this one passes the row's real item id from the adapter.
        list.performItemClick(list, 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(results).getNextStartedActivity();
        GOOneFragmentActivity page = Robolectric.buildActivity(GOOneFragmentActivity.class, detail).setup().get();
        idle(1000);
        assertEquals("Blue Harbor", ((TextView) page.findViewById(R.id.title_text_view)).getText().toString());
    }

    /**
     * The reminder time chosen in the settings (1 hour); a show of tomorrow starred in the shows
     * list is on the right menu's favourites page, and its reminder rings an hour before it starts.
     */
    @Test
    public void starredShowIsAFavouriteWithItsReminderAtTheChosenTime() {
        Application app = RuntimeEnvironment.getApplication();
        MainMobileActivity activity = launchHome();
        activity.showRightMenu();
        idle(1000);
        activity.findViewById(R.id.right_drawer).findViewById(R.id.settings).performClick();
        Intent settingsIntent = shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle(1000);
        SettingsListFragment settingsList = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        ListPreference reminder = settingsList.findPreference(settings.getString(R.string.pref_favorites_reminder));
        reminder.performClick();
        idle(1000);
        // androidx shows a preference's dialog under this fixed tag in the parent fragment
        // manager.
        DialogFragment choices = (DialogFragment) settingsList.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView choiceList = ((AlertDialog) choices.getDialog()).getListView();
        assertEquals("1 hour", choiceList.getAdapter().getItem(5).toString());
        // Row 5 is clicked through its laid-out child view, so at least six rows must be on
        // screen.
        choiceList.performItemClick(choiceList.getChildAt(5), 5, 5);
        idle(1000);
        // Leaves the settings once the choice is made; the shows list is then opened on the home.
        settings.onBackPressed();

        // Tomorrow in the shows list: its first show gets the star.
        openFromLeftMenu(activity, "shows");
        GODatePickerView picker = current(activity).getView().findViewById(R.id.date_picker);
        // The date picker's second child is the days list. It is measured and laid out by hand at
        // 1080 x 120 px so that the holder for position 2 exists and is not null.
        RecyclerView days = (RecyclerView) picker.getChildAt(1);
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 120);
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        ScheduleScreens.settle();
        ListView shows = loadedList(current(activity).getView());
        // Non-show items are skipped to reach the first GODatabaseHashMap, which is the show that
        // gets starred.
        int position = 0;
        while (!(shows.getAdapter().getItem(position) instanceof GODatabaseHashMap)) {
            position++;
        }
        GODatabaseHashMap show = (GODatabaseHashMap) shows.getAdapter().getItem(position);
        // The cell is built from the adapter, and the first child of its accessory is the star.
        View cell = shows.getAdapter().getView(position, null, shows);
        ((ViewGroup) cell.findViewById(R.id.go_list_view_cell_accessory)).getChildAt(0).performClick();

        // The first favourite opens the right menu on the favourites page, which lists the show.
        idle(3000);
        assertEquals(RightMenuFragment.RightMenuPagerAdapter.FAVORITES_TAB, activity.rightMenuFragment.pager.getCurrentItem());
        ListView favorites = activity.findViewById(R.id.right_drawer).findViewById(R.id.fav_list);
        assertEquals(1, favorites.getAdapter().getCount());
        View row = favorites.getAdapter().getView(0, null, favorites);
        assertEquals(show.getString("Title"), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.subtitle)).getText().toString().endsWith(show.getString("VenueTitle")));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The show's start comes from its SQLite date and time strings. With the 1-hour choice the
        // alarm is set at start − 3,600,000 ms; for example, a 21:00 start rings at 20:00.
        long start = GCSQLiteUtils.datetimeFromSQLiteDate(show.getString("ShowDateStart") + " " + show.getString("ShowTimeStart")).getTime();
        assertEquals(start - 3600000, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        idle(100);
        // The reminder's notification is posted under the show's Id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(show.getInt("Id"));
        assertEquals(show.getString("Title"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts in 1 hour", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * A rateable venue's detail page (Main Stage) ends with its rating; stars and Submit store
     * the rating and send it to the rating server, whose average then counts it.
     */
    @Test
    public void venueRatedOnItsDetailPageIsStoredAndSent() throws InterruptedException {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "venues/R:100005");
        ListView venues = loadedList(current(activity).getView());
        for (int i = 0; i < venues.getAdapter().getCount(); i++) {
            Object venue = venues.getAdapter().getItem(i);
            // Clicks every row titled "Main Stage", which opens that venue's detail page.
            if (venue instanceof GODatabaseHashMap && "Main Stage".equals(((GODatabaseHashMap) venue).getString("Title"))) {
                venues.performItemClick(venues, i, 0);
            }
        }
        idle(1000);
        assertEquals(VenueDetailFragment.class, current(activity).getClass());
        View detail = current(activity).getView();
        RatingBar stars = detail.findViewById(R.id.rate_bar);
        View submit = detail.findViewById(R.id.submit_button);
        TextView state = detail.findViewById(R.id.rate_state_text_view);
        assertEquals("Rate this", state.getText().toString());
        // Before any star is set, the state reads "Rate this" and Submit is hidden.
        assertEquals(View.GONE, submit.getVisibility());

        stars.setRating(4);
        assertEquals(View.VISIBLE, submit.getVisibility());
        // Submitting shows the thanks text, hides Submit and locks the bar as an indicator.
        submit.performClick();
        assertEquals("Thanks for your rating", state.getText().toString());
        assertEquals(View.GONE, submit.getVisibility());
        assertTrue(stars.isIndicator());

        GORatingManager ratings = GORatingManager.from(activity);
        // The rating is stored locally at once for venue 1. The server's count below arrives only
        // after the asynchronous send.
        assertEquals(4, ratings.getUserRating(GOUtils.BaseType.VENUE, 1));
        // Polls for up to 10 s until the server's voter count for venue 1 reaches 1; the
        // assertions after the loop fail if it never does.
        for (long end = System.currentTimeMillis() + 10_000; ratings.getRating(GOUtils.BaseType.VENUE, 1).getVoterCount() != 1
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(1, ratings.getRating(GOUtils.BaseType.VENUE, 1).getVoterCount());
        assertEquals(4f, ratings.getRating(GOUtils.BaseType.VENUE, 1).getAverageRating(), 0.01f);
    }

    /**
     * A rating the rating server answers with an error stays to be sent: the main screen's
     * next update sends it again, and the server's average then counts it.
     */
    @Test
    public void ratingAnsweredWithAnErrorIsSentAgainOnTheNextUpdate() throws InterruptedException {
        ActivityController<MainMobileActivity> main = AppStart.launch(null, true);
        GORatingManager ratings = GORatingManager.from(main.get());
        // Kept so that the real server address can be restored before the retry.
        String server = System.getProperty(GCSyncService.SERVER_PROPERTY);
        // Under this path the local server knows nothing: it answers 404 Not found.
        System.setProperty(GCSyncService.SERVER_PROPERTY, server + "/unavailable");
        ratings.submitRating(GOUtils.BaseType.VENUE, 1, 4);
        // The manager allows the next update at once when the answer is not the rating server's.
        for (long end = System.currentTimeMillis() + 10_000; (long) ReflectionHelpers.getField(ratings, "lastRequestTime") != 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // Restored before the resume so that the resend reaches the local server's real path.
        System.setProperty(GCSyncService.SERVER_PROPERTY, server);

        // Pausing and resuming the main screen triggers its next update, which sends the pending
        // rating again.
        main.pause().resume();
        for (long end = System.currentTimeMillis() + 10_000; ratings.getRating(GOUtils.BaseType.VENUE, 1).getVoterCount() != 1
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(1, ratings.getRating(GOUtils.BaseType.VENUE, 1).getVoterCount());
        assertEquals(4f, ratings.getRating(GOUtils.BaseType.VENUE, 1).getAverageRating(), 0.01f);
    }
}
