/*
 * Drives journeys that begin at MainMobileActivity, launched through AppStart as Android would.
 * From there they follow deep links, the What's On popup, the right menu's notifications, header
 * and settings, the first-favourite animation, the state store and the onboarding. Tests put data
 * on the local server (notifications, Deezer users) before launching and read private fields with
 * ReflectionHelpers. Results of started activities are passed back by hand, because Robolectric
 * only records the start. PartnerManager's singleton, the Deezer test session and the Facebook
 * token and profile are process-wide, so @After and finally blocks reset them and tests stay
 * independent.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.DeezerOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SpotifyOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.settings.MultilineSwitchPreference;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsListFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnPopup;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;
import com.allevan.android.goevent.modules.store.RootState;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Journeys that start at the main activity, as Android launches it (GoeventApplication, then the
 * launcher activity): deep links, What's On, the right menu, the first favourite, the state store,
 * onboarding and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMobileJourneysTest {

    /**
     * Applied around each test; tests publish data to its server through localServer.server before
     * the activity asks for it.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        // Runs before every test, so the providers exist before any activity is built.
        AppStart.startContentProviders();
    }

    /** Forgets the partner flags and the Deezer session a test switched on. */
    @After
    public void forgetPartner() {
        // Clearing the static instance makes the next test create a fresh PartnerManager, without
        // the partner flags set here by reflection.
        ReflectionHelpers.setStaticField(PartnerManager.class, "instance", null);
        // The Deezer session and GODeezer's state are static as well and would otherwise carry
        // into later tests.
        DeezerConnect.setTestSession(null);
        GODeezer.clear();
    }

    /**
     * Drains the application's queue of started intents and returns the first whose explicit
     * component is activityClass. Intents before that one are consumed and implicit ones are
     * skipped. It returns null once the queue runs out.
     */
    private static Intent startedActivity(Class<?> activityClass) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && activityClass.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** A launch intent that wraps another starts it; a notification id is taken and handled. */
    @Test
    public void deepLinkStartsTheWrappedIntentThenANotificationIdIsProcessed() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent carries a settings intent in EXTRA_INTENT, as a deep link does.
        Intent launchIntent = new Intent(app, MainMobileActivity.class)
                .putExtra(GOHomeActivity.EXTRA_INTENT, new Intent(app, SettingsActivity.class));
        ActivityController<MainMobileActivity> controller = launch(launchIntent, true);
        MainMobileActivity activity = controller.get();
        assertNotNull(startedActivity(SettingsActivity.class));
        // After starting the wrapped intent, the activity removes the extra from its own intent.
        assertFalse(activity.getIntent().hasExtra(GOHomeActivity.EXTRA_INTENT));

        // The notification extra's key is written out in full.
        String key = "com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID";
        Intent fromNotification = new Intent(app, MainMobileActivity.class).putExtra(key, "42");
        // pause, newIntent and resume replay how Android hands a new intent to a running activity.
        controller.pause().newIntent(fromNotification).resume();
        idle(3000);
        // The notification id is consumed: the extra is gone and the current screen is still
        // active.
        assertFalse(activity.getIntent().hasExtra(key));
        assertTrue(((GOFragment) current(activity)).isActive());
    }

    /** During the festival the menu bar shows the What's On button; a tap opens the popup. */
    @Test
    public void whatsOnButtonOpensThePopupDuringTheFestival() {
        // Setting both the start and end dates to today puts today inside the festival window.
        String today = sqlDate(System.currentTimeMillis());
        AppStart.setConfig("event_date_start", today);
        AppStart.setConfig("event_date_end", today);

        MainMobileActivity activity = launchHome();
        // whatsOnButton is private, so it is read by reflection.
        View whatsOn = ReflectionHelpers.getField(activity, "whatsOnButton");
        assertEquals(View.VISIBLE, whatsOn.getVisibility());
        whatsOn.performClick();
        idle(1000);
        assertTrue(activity.popupHelper.isPopupVisible(R.id.popup_whatson));
        assertTrue(activity.popupHelper.getPopup(R.id.popup_whatson) instanceof WhatsOnPopup);
    }

    /** The right menu's notifications page lists the published notification; a tap opens it. */
    @Test
    public void rightMenuNotificationsPageListsTheInboxAndATapOpensIt() throws InterruptedException {
        // Published before launch, so the inbox request finds it.
        localServer.server.addNotification("Doors open", "Gates open at 4 pm", "https://example.org/doors");
        MainMobileActivity activity = launchHome();
        activity.showRightMenu();
        idle(1000);
        // tabBarButtons maps the adapter's tab constants to their buttons.
        SparseArray<View> tabs = ReflectionHelpers.getField(activity.rightMenuFragment, "tabBarButtons");
        // the tab strip is opaque: the screen under the drawer does not show through its labels
        assertEquals(0xFF, ((ColorDrawable) tabs.get(RightMenuFragment.RightMenuPagerAdapter.FAVORITES_TAB).getBackground()).getAlpha());
        tabs.get(RightMenuFragment.RightMenuPagerAdapter.NOTIFICATIONS_TAB).performClick();
        idle(1000);
        // The tab click moves the pager to the notifications page.
        assertEquals(RightMenuFragment.RightMenuPagerAdapter.NOTIFICATIONS_TAB, activity.rightMenuFragment.pager.getCurrentItem());

        // the page fetches the inbox on a background thread
        ListView list = activity.findViewById(R.id.right_drawer).findViewById(R.id.notif_list);
        // Polls for up to 10 s of wall time, idling the main looper so that results posted from
        // the background thread are delivered; on timeout the getView below fails.
        for (long end = System.currentTimeMillis() + 10_000; list.getAdapter().isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
            Thread.sleep(20);
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Doors open", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Gates open at 4 pm", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The item click is expected to start a VIEW intent on the notification's URL.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/doors", opened.getDataString());
    }

    /**
     * The right menu's header shows the Facebook user's name, photo and favourite count, or
     * the login that opens the Facebook step; its sponsor opens the link.
     */
    @Test
    public void rightMenuHeaderShowsTheUserOrTheLoginAndItsSponsorOpensTheLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A current token and profile for fb-ann make the header show a logged-in user; the
        // token's other fields are left null.
        AccessToken.setCurrentAccessToken(new AccessToken("token-header", FacebookSdk.getApplicationId(), "fb-ann",
                null, null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb-ann", "Ann", null, "Lee", "Ann Lee", null));
        // the Graph "me" answer the header asks for, as the SDK caches it (no Facebook server here)
        ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.internal.ProfileInformationCache"), "putProfileInformation",
                ReflectionHelpers.ClassParameter.from(String.class, "token-header"),
                ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject().put("id", "fb-ann").put("name", "Ann Lee")));
        // The finally clears the SDK's static token and profile even when an assertion fails, so
        // later tests start logged out.
        try {
            MainMobileActivity activity = launchHome();
            GOFavoriteManager.from(activity).edit().addBaseObject(GOUtils.BaseType.SHOW, 1, "first show").commit();
            activity.showRightMenu();
            idle(3000);
            View menu = activity.findViewById(R.id.right_drawer);
            assertEquals("Ann Lee", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
            // With one favourite committed, the count reads in the singular.
            assertEquals("1 favorite", ((TextView) menu.findViewById(R.id.user_favorites)).getText().toString());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.user_image).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.facebook_login_layout).getVisibility());

            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            menu.findViewById(R.id.sponsor).performClick();
            Intent sponsor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sponsor.getAction());
            assertEquals("http://localhost/sponsor/right", sponsor.getDataString());

            // Disconnecting switches the header from the user's details to the login layout while
            // the menu stays open.
            GOFacebook.from(app).disconnect(app);
            assertEquals(View.GONE, menu.findViewById(R.id.userinfo_texts_layout).getVisibility());
            View login = menu.findViewById(R.id.facebook_login_layout);
            assertEquals(View.VISIBLE, login.getVisibility());
            login.findViewById(R.id.facebook_login_button).performClick();
            idle(1000);
            // The login button adds the Facebook onboarding step as a fragment under that step's
            // TAG.
            assertNotNull(activity.rightMenuFragment.getFragmentManager().findFragmentByTag(FacebookOnboardingStepFragment.Companion.getTAG()));
        } finally {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    /**
     * The first favourite plays the star, then opens the right menu on the favourites; when
     * their fade-in ends, a dialog tells the reminder time.
     */
    @Test
    public void firstFavoriteShowsTheStarThenOpensTheFavoritesAndTellsTheReminderTime() {
        MainMobileActivity activity = launchHome();
        // The first favourite triggers the star at once: it is visible before any idling.
        GOFavoriteManager.from(activity).edit().addBaseObject(GOUtils.BaseType.SHOW, 1, "first show").commit();
        View star = ReflectionHelpers.getField(activity, "favoriteStar");
        assertEquals(View.VISIBLE, star.getVisibility());
        // The preference records that the first-favourite animation has run.
        assertTrue(prefs().getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false));

        // the right menu comes on its favourites page, whose list fades in
        idle(3000);
        assertEquals(RightMenuFragment.RightMenuPagerAdapter.FAVORITES_TAB, activity.rightMenuFragment.pager.getCurrentItem());
        ListView favorites = activity.findViewById(R.id.right_drawer).findViewById(R.id.fav_list);
        assertNotNull(favorites.getLayoutAnimation());

        // Robolectric draws nothing, so the fade-in's end is told to the list's listener
        Animation.AnimationListener fadeIn = favorites.getLayoutAnimationListener();
        // Ending the animation shows the dialog with the reminder time text.
        fadeIn.onAnimationEnd(favorites.getLayoutAnimation().getAnimation());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.rightMenuFragment.getAlertTimeText(), shadowOf(dialog).getMessage().toString());
        // The listener is removed once it fires, so a later fade-in has no listener to call.
        assertEquals(null, favorites.getLayoutAnimationListener());
        // Pressing the positive button dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
    }

    /** The permissions and the profile go into the store, which is saved when the app stops. */
    @Test
    public void permissionsAndProfileGoIntoTheStoreAndAreSaved() {
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted before launch, and the store records it as Location.ALWAYS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The gender is written to the secure Facebook preferences that the store's profile state
        // reflects.
        new SecureSharedPreferences(GOUtils.getFacebookPrefId(), app).edit().putString("user_gender", "female").apply();

        ActivityController<MainMobileActivity> controller = launch(null, true);
        RootState state = StoreManager.Companion.from(app).getStore().getState();
        assertEquals(Location.ALWAYS, state.getSettingsState().getLocationPermission());
        assertEquals("female", state.getInfoState().getGender());

        // Stopping the activity saves the store: the root state is written to the preferences as a
        // string that includes the gender.
        controller.pause().stop();
        String saved = prefs().getString(GOUtils.getRootStateKey(), null);
        assertNotNull(saved);
        assertTrue(saved.contains("female"));
    }

    /**
     * The onboarding's steps, answered, end it; home is shown. With the Deezer and Spotify
     * partner flags switched on, the Deezer step logs in to Deezer and the Spotify step's button
     * opens the Spotify login.
     */
    @Test
    public void onboardingStepsFinishBackToHome() throws Exception {
        // With the onboarding flag unset, launching asks for the onboarding, and that request's
        // intent is used to build the onboarding activity by hand.
        MainMobileActivity activity = launch(null, false).get();
        Intent onboardingIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OnboardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        // The partner flags are set by reflection after the main activity starts and before the
        // onboarding activity is built.
        ReflectionHelpers.setField(PartnerManager.getInstance(), "isDeezerPartner", true);
        ReflectionHelpers.setField(PartnerManager.getInstance(), "isSpotifyPartner", true);

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, onboardingIntent).setup().get();
        // The visible step is whatever fragment the pager hosts, so it is looked up again after
        // each answer.
        Fragment step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
        // The first step's positive button asks for location; the grant and the permission result
        // are delivered by hand.
        step.requireView().findViewById(R.id.onboarding_positive_button).performClick();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        onboarding.onRequestPermissionsResult(0, location, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(1000);
        step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
        // The next step is declined.
        step.requireView().findViewById(R.id.onboarding_negative_button).performClick();
        idle(1000);

        // The Deezer SDK's test session and the server both know token-1, so the Deezer step's
        // login finds the user.
        DeezerConnect.setTestSession("token-1");
        localServer.server.publishDeezerUser("token-1", 5, "Ann", "Lee", "ann@example.org", 1);
        step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
        assertTrue(step instanceof DeezerOnboardingStepFragment);
        step.requireView().findViewById(R.id.onboarding_positive_button).performClick();
        // Waits for the pager to move past the Deezer step, for up to 250 rounds of a 20 ms sleep
        // plus a 20 ms idle (about 5 s), because the login runs off the main thread.
        for (int i = 0; i < 250 && step == onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager); i++) {
            Thread.sleep(20);
            idle(20);
        }
        step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
        assertTrue(step instanceof SpotifyOnboardingStepFragment);
        step.requireView().findViewById(R.id.onboarding_positive_button).performClick();
        // The Spotify step's button logs under the AuthenticationClient tag, and the first entry
        // holds the message.
        assertEquals("Spotify login is not available here", ShadowLog.getLogsForTag("AuthenticationClient").get(0).msg);
        // Declining the last step finishes the onboarding activity.
        step.requireView().findViewById(R.id.onboarding_negative_button).performClick();
        assertTrue(onboarding.isFinishing());

        // Its result code and intent are passed to the main activity, which then marks the
        // onboarding finished and shows home.
        shadowOf(activity).receiveResult(onboardingIntent, shadowOf(onboarding).getResultCode(), shadowOf(onboarding).getResultIntent());
        idle(1000);
        assertTrue(prefs().getBoolean(GOUtils.getOnboardingIsFinishedKey(), false));
        assertEquals(AlbumsListFragment.class, current(activity).getClass());
        assertTrue(((GOFragment) current(activity)).isActive());
    }

    /** The right menu's settings button opens the settings as a modal; a switch changes a setting. */
    @Test
    public void rightMenuSettingsButtonOpensSettingsWhereASwitchChangesTheSetting() {
        MainMobileActivity activity = launchHome();
        activity.showRightMenu();
        idle(1000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.right_drawer).findViewById(R.id.settings).performClick();
        // startedActivity skips any other intents started on the way.
        Intent settingsIntent = startedActivity(SettingsActivity.class);
        assertNotNull(settingsIntent);
        // The settings open as a modal when this extra is true.
        assertTrue(settingsIntent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle(1000);
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        // The sound switch is found by the key held in a string resource, and it starts checked.
        MultilineSwitchPreference sound = list.findPreference(settings.getString(R.string.pref_sound));
        assertTrue(sound.isChecked());
        sound.performClick();
        idle(1000);
        // One tap turns the sound preference off; the true default makes a missing key fail.
        assertFalse(prefs().getBoolean(GOUtils.getSound(), true));
    }
}
