/*
 * Starts the whole app through AppStart, with its content providers running and the local server
 * rule in place. It then opens schedule screens the way a user would: the left menu, date picker
 * taps, list item clicks, the filter pickers and the links inside the Opening Parade's
 * description. Robolectric only records started activities, so each one is built by hand from the
 * intent the shadow activity recorded, and picker results are handed back with receiveResult.
 * RecyclerViews are measured and laid out before their children are read, and the checks go by row
 * data such as titles, venues, dates and tags.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.modules.base.discover.VenueDiscoverFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.List;

/**
 * From the start of the app (GoeventApplication, then the main activity): the
 * left menu's shows cell, a day's shows, the timeline, the sort orders and the tag filter picker;
 * then, from the Opening Parade's description, the events list, all shows with the venue filter and
 * the venue discover grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleFromStartTest {

    /**
     * A rule field, so JUnit runs the local server's setup and teardown around each test.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    @Before
    public void startContentProviders() throws Exception {
        // Runs before each test's launchHome, so the content providers are up when the main
        // activity first queries them.
        AppStart.startContentProviders();
    }

    /** The shows of the day now, then yesterday's in time order; a tap opens the show. */
    @Test
    public void showsOfADayFromTheLeftMenuOpenAShow() {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "shows");
        assertEquals(ShowsDailyListFragment.class, current(activity).getClass());
        View screen = current(activity).getView();
        GODatePickerView picker = screen.findViewById(R.id.date_picker);
        // Yesterday, today and tomorrow; the day the schedule is in is selected (before 06:00, still
        // the day before).
        assertEquals(3, ((RecyclerView) picker.getChildAt(1)).getAdapter().getItemCount());
        // The expected day is now minus 6 hours (6 × 3600000 ms). At 03:00 that lands on the day
        // before, and at 07:00 on today, matching the 06:00 day boundary.
        assertEquals(GCSQLiteUtils.sqliteDateString(new Date(System.currentTimeMillis() - 6 * 3600000L)),
                GCSQLiteUtils.sqliteDateString(picker.getSelectedDate()));

        // Yesterday's date is read before the tap, so each row's RefDate can be compared as an
        // SQLite date string.
        Date yesterday = picker.getDateAtPostion(0).date;
        tapDay(picker, 0);
        ListView list = loadedList(screen);
        List<GODatabaseHashMap> shows = rows(list.getAdapter());
        for (GODatabaseHashMap show : shows) {
            assertEquals(GCSQLiteUtils.sqliteDateString(yesterday), show.getString("RefDate"));
        }
        // The Opening Parade at 16:00 starts the day.
        assertEquals("Opening Parade", shows.get(0).getString("Title"));
        assertEquals("The Forest Stage", shows.get(0).getString("VenueTitle"));

        // positionOf finds the row by title, so the click does not depend on where the headers
        // fall.
        list.performItemClick(list, positionOf(list, "Opening Parade"), 0);
        // Gives the fragment change time to run before current(activity) is read.
        idle(1000);
        assertEquals(ObjectDetailFragment.class, current(activity).getClass());
        assertEquals("Opening Parade", text(current(activity).getView(), R.id.title_text_view));
    }

    /** The date picker's left button turns the list into the timeline; a show on it opens the show. */
    @Test
    public void timelineFromTheDatePickerOpensAShow() {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "shows");
        View screen = current(activity).getView();
        GODatePickerView picker = screen.findViewById(R.id.date_picker);

        // Child 0 of the picker is the left button, which switches the day list to the timeline.
        picker.getChildAt(0).performClick();
        ScheduleScreens.settle();
        RecyclerView timeline = screen.findViewById(R.id.timeline_recycler);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        assertEquals(View.GONE, screen.findViewById(android.R.id.list).getVisibility());

        // The timeline starts at "what's on": The Night Owls, on air.
        layout(timeline);
        // The timeline is laid out first so its children exist. childWithTitle sees only attached
        // children, so the show must fall within the laid-out 1920 pixels.
        View onAir = childWithTitle(timeline, "The Night Owls");
        assertNotNull(onAir);
        onAir.performClick();
        idle(1000);
        assertEquals(ObjectDetailFragment.class, current(activity).getClass());
        assertEquals("The Night Owls", text(current(activity).getView(), R.id.title_text_view));
    }

    /** The venue sort order groups the day by venue; the menu bar's filter picker keeps the DJ sets. */
    @Test
    public void sortByVenueAndPickATagFilter() {
        MainMobileActivity activity = launchHome();
        openFromLeftMenu(activity, "shows");
        View screen = current(activity).getView();
        ListView list = loadedList(screen);

        ((RadioGroup) screen.findViewById(R.id.sort_view)).getChildAt(1).performClick();
        // The click on the sort group's second button picks the venue order; settle lets the list
        // reload before the rows are read.
        ScheduleScreens.settle();
        List<GODatabaseHashMap> byVenue = rows(list.getAdapter());
        assertEquals("Main Stage", byVenue.get(0).getHeader());
        // Holds the last header seen. A row with a header starts a venue group, and every row
        // until the next header must belong to that venue.
        String venue = null;
        for (GODatabaseHashMap show : byVenue) {
            if (show.getHeader() != null) {
                venue = show.getHeader();
            }
            assertEquals(venue, show.getString("VenueTitle"));
        }

        // The tag filter sits in the menu bar; its picker opens for a result.
        GOFilterPickerButton filter = findFilterButton(activity.findViewById(R.id.menubar_center));
        // findFilterButton searched the menu bar depth first. The click starts the picker for a
        // result, which the shadow records instead of launching.
        filter.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GOFilterPickerFragment.class.getName(), opened.intent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // The picker is built by hand from the recorded intent; its fragment's root view is the
        // RecyclerView of choices.
        GOOneFragmentActivity pickerActivity = Robolectric.buildActivity(GOOneFragmentActivity.class, opened.intent).setup().get();
        RecyclerView items = (RecyclerView) fragment(pickerActivity).getView();
        layout(items);
        View djSet = childWithText(items, "DJ set");
        assertNotNull(djSet);
        djSet.performClick();
        // Picking a choice must finish the picker with a result.
        assertTrue(pickerActivity.isFinishing());

        // receiveResult hands the picker's code and intent back to the main activity, as
        // onActivityResult would.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        ScheduleScreens.settle();
        assertEquals("DJ set", filter.getText().toString());
        List<GODatabaseHashMap> djSets = rows(list.getAdapter());
        assertFalse(djSets.isEmpty());
        for (GODatabaseHashMap show : djSets) {
            // The commas on both sides keep a longer number that merely contains 22 from matching.
            assertTrue(show.getString("Tags").contains(",22,"));
        }
    }

    /** The Opening Parade's link to all events opens the events list; a tap opens the event. */
    @Test
    public void eventsFromTheOpeningParadeOpenAnEvent() {
        MainMobileActivity activity = launchHome();
        // Follows the description's link reading "all events" and builds the screen it starts.
        GOOneFragmentActivity events = followLink(activity, openOpeningParade(activity), "all events");
        assertEquals(EventsListFragment.class, fragment(events).getClass());
        ListView list = loadedList(events);
        assertEquals(3, rows(list.getAdapter()).size());

        // The row's title is read before the click, so the detail screen can be checked against
        // it.
        GODatabaseHashMap first = (GODatabaseHashMap) list.getAdapter().getItem(1);
        list.performItemClick(list, 1, 0);
        // The detail activity is built from the intent the events screen recorded.
        GOOneFragmentActivity detail = Robolectric.buildActivity(GOOneFragmentActivity.class, shadowOf(events).getNextStartedActivity()).setup().get();
        assertEquals(ObjectDetailFragment.class, fragment(detail).getClass());
        assertEquals(first.getString("Title"), text(detail.findViewById(R.id.fragment), R.id.title_text_view));
    }

    /** The link to all shows lists every day with day headers; the venue filter keeps one venue. */
    @Test
    public void allShowsFromTheOpeningParadeFollowTheVenueFilter() {
        MainMobileActivity activity = launchHome();
        GOOneFragmentActivity allShows = followLink(activity, openOpeningParade(activity), "all shows");
        assertEquals(ShowsFullListFragment.class, fragment(allShows).getClass());
        ListView list = loadedList(allShows);
        // Every day is listed, 20 rows in all, and the first row carries a day header.
        assertEquals(20, rows(list.getAdapter()).size());
        assertNotNull(rows(list.getAdapter()).get(0).getHeader());

        // The filter bar: the tag filter, then the venue filter.
        ViewGroup filterBar = allShows.findViewById(R.id.schedule_filter_bar);
        assertEquals(View.VISIBLE, filterBar.getVisibility());
        assertEquals(2, filterBar.getChildCount());
        // Child 1 of the bar is the venue filter; child 0 is the tag filter.
        GOFilterPickerButton venues = (GOFilterPickerButton) filterBar.getChildAt(1);
        venues.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(allShows).getNextStartedActivityForResult();
        GOOneFragmentActivity pickerActivity = Robolectric.buildActivity(GOOneFragmentActivity.class, opened.intent).setup().get();
        RecyclerView items = (RecyclerView) fragment(pickerActivity).getView();
        layout(items);
        childWithText(items, "The Forest Stage").performClick();
        shadowOf(allShows).receiveResult(opened.intent, shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        ScheduleScreens.settle();

        // The Forest Stage holds shows 3, 6, 8, 10, 11, 16 and 17.
        assertEquals("The Forest Stage", venues.getText().toString());
        List<GODatabaseHashMap> shows = rows(list.getAdapter());
        // Seven rows, one for each of the seven shows listed in the comment above.
        assertEquals(7, shows.size());
        for (GODatabaseHashMap show : shows) {
            assertEquals("The Forest Stage", show.getString("VenueTitle"));
        }
    }

    /** The link to the venues opens the venue discover grid; a venue cell opens the venue's detail. */
    @Test
    public void venueDiscoverFromTheOpeningParadeOpensAVenue() {
        MainMobileActivity activity = launchHome();
        GOOneFragmentActivity discover = followLink(activity, openOpeningParade(activity), "the venues");
        assertEquals(VenueDiscoverFragment.class, fragment(discover).getClass());
        RecyclerView grid = discover.findViewById(R.id.grid);
        layout(grid);

        // The header, then the discoverable venues by name (Food Court is not discoverable).
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 0 is the header, so the venue cells are 4 − 1 = 3 and the first is at position
        // 1.
        View clubTent = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Club Tent", text(clubTent, R.id.discover_cell_title));
        clubTent.performClick();

        // The venue detail activity is built from the intent the grid recorded.
        GOOneFragmentActivity detail = Robolectric.buildActivity(GOOneFragmentActivity.class, shadowOf(discover).getNextStartedActivity()).setup().get();
        assertEquals(VenueDetailFragment.class, fragment(detail).getClass());
        assertEquals("Club Tent", text(detail.findViewById(R.id.fragment), R.id.title_text_view));
    }

    /**
     * Lays out the picker's day list so the view holder at the position exists, clicks it, and
     * waits for the list to reload.
     */
    private static void tapDay(GODatePickerView picker, int position) {
        RecyclerView days = (RecyclerView) picker.getChildAt(1);
        layout(days);
        days.findViewHolderForAdapterPosition(position).itemView.performClick();
        ScheduleScreens.settle();
    }

    /** The shows of the left menu, yesterday, the Opening Parade: its description. */
    private static TextView openOpeningParade(MainMobileActivity activity) {
        openFromLeftMenu(activity, "shows");
        View screen = current(activity).getView();
        tapDay(screen.findViewById(R.id.date_picker), 0);
        ListView list = loadedList(screen);
        list.performItemClick(list, positionOf(list, "Opening Parade"), 0);
        idle(1000);
        // The current screen is now the show's detail; its description view holds the links that
        // followLink taps.
        return current(activity).getView().findViewById(R.id.description_text_view);
    }

    /** Taps the description's link that reads the words and starts the screen it opens, as Android does. */
    private static GOOneFragmentActivity followLink(MainMobileActivity activity, TextView description, String words) {
        // The cast needs the description's text to be Spanned, which it is when it carries link
        // spans.
        Spanned text = (Spanned) description.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Each link's covered text is compared whole, so only a link reading exactly these
            // words is clicked; if several match, each is clicked.
            if (words.equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                link.onClick(description);
            }
        }
        // The link's click only records the intent on the shadow, so the activity is built from it
        // here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        GOOneFragmentActivity screen = Robolectric.buildActivity(GOOneFragmentActivity.class, opened).setup().get();
        ScheduleScreens.settle();
        return screen;
    }

    /**
     * The fragment in the activity's single R.id.fragment container.
     */
    private static Fragment fragment(GOOneFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Measures and lays out at a fixed 1080 × 1920 pixels, so RecyclerViews bind and attach the
     * children the helpers below walk.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first GOFilterPickerButton in child order, or null if
     * the tree holds none.
     */
    private static GOFilterPickerButton findFilterButton(View view) {
        if (view instanceof GOFilterPickerButton) {
            return (GOFilterPickerButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GOFilterPickerButton found = findFilterButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of the list whose title view reads the title. */
    private static View childWithTitle(RecyclerView recycler, String title) {
        // Searches only attached children and skips those without a title view; the first match
        // wins.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView titleView = recycler.getChildAt(i).findViewById(R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /** The child of the list holding a text view that reads the text. */
    private static View childWithText(RecyclerView recycler, String text) {
        // Matches on the picker row's go_filter_picker_text view; the first match wins, and null
        // means no attached row reads the text.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView textView = recycler.getChildAt(i).findViewById(R.id.go_filter_picker_text);
            if (textView != null && text.equals(textView.getText().toString())) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }
}
