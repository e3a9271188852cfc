/*
 * Boots the app in Robolectric the way a launch would, with GoeventApplication from the manifest
 * and then MainMobileActivity, and checks what start-up shows: the onboarding request, the home
 * feature, the interstitial ad, both drawers, back navigation and the low-battery alert. Each test
 * first starts the content providers, then builds the activity and advances the main looper with
 * AppStart.idle, so posted work and delays run in virtual time. State is read back from the app's
 * preferences through AppStart.prefs and from the fragment that AppStart.current returns. Results
 * of started activities are passed back by hand with receiveResult.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.homeFeature;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;
import com.allevan.android.goevent.root.GoeventApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * The app as it starts (GoeventApplication from the manifest, then the launcher activity): the
 * start-up states, the left and right menus, and the rules of the main activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMobileActivityTest {

    /**
     * Applied around every test method; this class never calls it, so it acts only through its own
     * setup and teardown.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers (the Facebook SDK's among them), as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        // Runs before each test, so no activity below is built before the providers exist.
        AppStart.startContentProviders();
    }

    @Test
    public void firstStartAsksForOnboardingThenShowsTheHomeFeature() {
        // Checked first, because the rest of the test only means something if Robolectric used the
        // manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GoeventApplication);
        // A user id already exists before any activity starts; the empty default makes a missing
        // key fail the assertion.
        assertFalse(prefs().getString(GOUtils.getGcUserIdKey(), "").isEmpty());

        // Makes 'network' the home feature for today; after the onboarding, the test reads this
        // value back and expects it to show as AlbumsListFragment.
        homeFeature("network");
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        idle(1000);
        // With the onboarding flag unset, start-up asks for the onboarding with
        // startActivityForResult; Robolectric only records that request, so the test answers it
        // below.
        ShadowActivity.IntentForResult onboarding = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        assertEquals(OnboardingActivity.REQUEST_ONBOARDING_FINISHED, onboarding.requestCode);

        // the onboarding ends: home is the feature the MobileHomeScreen table names for today
        shadowOf(activity).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null);
        idle(1000);
        // Even a cancelled result marks the onboarding as finished.
        assertTrue(prefs().getBoolean(GOUtils.getOnboardingIsFinishedKey(), false));
        String feature = GOMobileHomeScreenManager.from(activity).getCurrentHomeFeature(new Date());
        assertEquals("network", feature);
        assertEquals(AlbumsListFragment.class, current(activity).getClass());
        assertTrue(((GOFragment) current(activity)).isActive());
    }

    @Test
    public void interstitialAdShowsThenStartUpGoesOn() {
        // Marking the onboarding as done first lets start-up go on to the ad instead of asking for
        // the onboarding.
        prefs().edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), true).apply();
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        idle(500);
        View ad = activity.getInterstitialAdView();
        assertNotNull(ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad is up after 500 ms and gone after a further 10 s of looper time, so it hides
        // itself somewhere in that span.
        idle(10000);
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** An interstitial ad is due but the data package lacks its image: start-up goes on to the home screen. */
    @Test
    public void interstitialAdWithoutItsImageDoesNotStopStartUp() throws IOException {
        // One due ad is written to ads.json before launch, and its image_suffix names no file the
        // package holds.
        File ads = new File(GOFileUtils.getResourcesPath(RuntimeEnvironment.getApplication()), "ads.json");
        // The resources folder may not exist yet in a fresh test sandbox.
        ads.getParentFile().mkdirs();
        Files.write(ads.toPath(), "[{\"id\": 3, \"ad_type\": \"2\", \"state\": \"1\", \"weight\": 1, \"image_suffix\": \"missing\"}]"
                .getBytes(StandardCharsets.UTF_8));
        MainMobileActivity activity = launchHome();
        // The ad view is still created but left hidden, and the home screen comes up behind it.
        assertNotNull(activity.getInterstitialAdView());
        assertEquals(View.GONE, activity.getInterstitialAdView().getVisibility());
        assertEquals(AlbumsListFragment.class, current(activity).getClass());
        assertTrue(((GOFragment) current(activity)).isActive());
    }

    /** The hardware MENU key opens and closes the left menu; its sponsor opens the link; a cell opens its feature. */
    @Test
    public void leftMenuCellOpensItsFeature() {
        MainMobileActivity activity = launchHome();
        DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
        // Two presses: the first opens the start drawer and the second closes it.
        pressMenuKey(activity);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        pressMenuKey(activity);
        assertFalse(drawers.isDrawerOpen(Gravity.START));

        // Clears earlier start requests, so the next started activity read is the sponsor's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.left_drawer).findViewById(R.id.sponsor).performClick();
        Intent sponsor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sponsor.getAction());
        assertEquals("http://localhost/sponsor/left", sponsor.getDataString());

        // Left menu cells are found by their feature name, which serves as the view tag.
        View cell = activity.findViewById(R.id.left_drawer).findViewWithTag("tickets");
        assertNotNull(cell);
        cell.performClick();
        idle(1000);
        // The expected class comes from FeatureHelper, so the test follows the app's own
        // feature-to-fragment mapping.
        assertEquals(FeatureHelper.getFragmentIntentForFeature(activity, "tickets").getFragmentClass(), current(activity).getClass());
    }

    private static void pressMenuKey(MainMobileActivity activity) {
        // Both the down and the up events are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Robolectric draws no frames, so the drawer's slide is run to its end by hand
        idle(1000);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        // A last idle lets anything the drawer posted after the finished slide run.
        idle(100);
    }

    @Test
    public void rightMenuListsTheFavoriteShows() {
        MainMobileActivity activity = launchHome();
        // The favourite is committed before the menu opens, so the list loads it the first time it
        // shows.
        GOFavoriteManager.from(activity).edit().addBaseObject(GOUtils.BaseType.SHOW, 1, "first show").commit();
        activity.showRightMenu();
        idle(3000);
        ListView favorites = (ListView) activity.findViewById(R.id.right_drawer).findViewById(R.id.fav_list);
        // One favourite gives one row, and the empty-state view is hidden.
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.right_drawer).findViewById(R.id.stateful_view).getVisibility());
    }

    @Test
    public void systemBackMakesTheScreenBelowCurrentAgain() {
        MainMobileActivity activity = launchHome();
        GOFragment albums = (GOFragment) current(activity);
        // Pushes a second albums screen over the current one; back must pop it and make the screen
        // below active again.
        activity.pushFragment(albums, AlbumsListFragment.class, null);
        idle(1000);
        activity.onBackPressed();
        idle(1000);
        assertTrue(albums.isActive());
    }

    @Test
    public void lowBatteryAlertWhenTheStatusIsUnknown() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A sticky broadcast with unknown status at level 10 of scale 100 (10%) is sent before
        // launch, so the activity finds it when it registers for battery changes.
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 10);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        launchHome();
        // The alert is the latest dialog Robolectric tracked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
