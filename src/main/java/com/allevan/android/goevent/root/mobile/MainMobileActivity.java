/*
 * Hosts the mobile home screen: a drawer layout with a left feature menu and a right menu, a
 * content container whose fragment is replaced by feature selection or pushed onto the back stack,
 * a bottom audio player and a toolbar menu bar. onCreate builds the views and the first home
 * fragment, and onResume drives a retained GOHomeActivity.State through its steps. After that,
 * onAllStateProcessed and onResume check beacons, permissions and battery alerts. The navigating
 * flag and the weak currentFragmentRef are shared by the push, replace and back-stack paths, so
 * onBackStackChanged re-reads the container only when the activity did not start the change
 * itself. Receivers registered in onCreate are released in onDestroy, and those registered in
 * onStart are released in onStop.
 */
package com.allevan.android.goevent.root.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCBundleUtils;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.gcframework.widget.GCPopupDisplayHelper;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.audio.player.bottom.AudioPlayerBottomFragment;
import com.allevan.android.goevent.modules.base.onboarding.DialogOnboardingListener;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnPopup;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderAnalysisFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;
import com.allevan.android.goevent.modules.store.RootState;
import com.allevan.android.goevent.modules.store.SetAgeRange;
import com.allevan.android.goevent.modules.store.SetGender;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.modules.store.UpdateBluetoothPermission;
import com.allevan.android.goevent.modules.store.UpdateCameraPermission;
import com.allevan.android.goevent.modules.store.UpdateLocationPermission;
import com.allevan.android.goevent.modules.store.UpdateNotificationPermission;
import com.allevan.android.goevent.modules.store.substate.Bluetooth;
import com.allevan.android.goevent.modules.store.substate.Camera;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.rekotlin.Store;

/**
 * Implements the listener interfaces of its drawer, menus, map and favorite managers itself, so
 * each registration passes this and each callback lands in the methods below; the map and favorite
 * registrations made in onCreate are removed in onDestroy.
 */
public class MainMobileActivity extends GCFragmentActivity implements GOHomeActivity,
        LeftMenuFragment.OnLeftMenuWidthComputedListener,
        GOBaseActivity,
        FragmentManager.OnBackStackChangedListener,
        MenuBarOwner, LeftMenuFragment.OnLeftMenuFeatureSelected,
        DrawerLayout.DrawerListener, GOMapManager.OnMapChangeListener, DialogOnboardingListener,
        GOFavoriteManager.UserFavoriteListener {
    
    /**
     * Tag for every Log call in this class.
     */
    private static final String logTag = MainMobileActivity.class.getSimpleName();
    
    /**
     * Intent extra read in onNewIntent; when true, the home fragment, both drawers and an existing
     * WhatsOn popup are rebuilt so their texts follow the new language.
     */
    public static final String EXTRA_LANGUAGE_CHANGED = "com.allevan.android.goevent.LANGUAGE_CHANGED";
    /**
     * Bundle flag put into the home fragment's arguments and into every left menu fragment's
     * arguments; because both carry it, isCurrentFragmentIntent can match a menu entry's arguments
     * against the fragment already shown.
     */
    public static final String EXTRA_OPEN_FROM_LEFTMENU = "com.allevan.android.goevent.OPEN_FROM_LEFTMENU";
    /**
     * Local broadcast action heard by deezerReceiver, which is registered in onCreate and removed
     * in onDestroy.
     */
    public static final String DEEZER_BROADCAST = "deezer_broadcast";
    
    /**
     * Built with the no-argument constructor while the activity is instantiated on the main
     * thread, so it posts to the main looper; used to delay opening the right menu after a first
     * favorite.
     */
    Handler mHandler = new Handler();
    
    private FrameLayout leftDrawerContainer;
    private FrameLayout rightDrawerContainer;
    private DrawerLayout drawerLayout;
    private ViewGroup fragmentContainer;
    private ImageView leftMenuButton;
    View streamingPopupView;
    private ViewStub streamingPopupStub;
    private SharedPreferences preferences;
    private View interstitialAdView;
    private View splashscreenView;
    
    /**
     * Set from the favorite mode in the constructor and recomputed in onCreate from the left menu
     * background width; it gates the star animation in onFavoriteToggledOn.
     */
    private boolean favoriteEnabled;
    
    /**
     * Home screen state machine kept across configuration changes through
     * onRetainCustomNonConfigurationInstance; its activity field points back here only while this
     * instance is alive.
     */
    private GOHomeActivity.State state;
    private MenuBar menuBar;
    private View bottomPlayerView;
    private ImageView whatsOnButton;
    private ImageView playerButton;
    
    private AudioPlayerBottomFragment bottomPlayerFragment;
    
    private GOAudioTrackItem currentTrack;
    private GOAudioManager audioManager;
    
    LeftMenuFragment leftMenuFragment;
    RightMenuFragment rightMenuFragment;
    
    private WhatsOnFragment whatsOnFragment;
    
    GCPopupDisplayHelper popupHelper;
    
    private Drawable audioPlayingDrawable;
    private Drawable audioIdleDrawable;
    private AutoColorDrawable leftMenuIcon;
    private AutoColorDrawable leftArrowIcon;
    
    /**
     * Pixel height from R.dimen.bottom_player_height, used both for the player view and as the
     * bottom margin of the fragment container, so content is not drawn under the player.
     */
    private int bottomPlayerHeight;
    
    ImageView favoriteStar;
    /**
     * True while the activity itself changed the back stack (a push or a feature open), so
     * onBackStackChanged keeps currentFragmentRef as already set; onBackPressed resets it so that
     * a user pop re-reads the container.
     */
    boolean navigating = false;
    
    /**
     * Weak reference to the fragment last put in the content container, so a fragment the fragment
     * manager has dropped is not kept alive here; get() can return null.
     */
    WeakReference<GOFragment> currentFragmentRef;
    
    public MainMobileActivity() {
        super();
        
        // Initial value only; onCreate overrides it whenever the left menu background drawable
        // exists.
        favoriteEnabled = (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled);
    }
    
    final void setupSegmentIO() {
        GOMetricsManager.from(this).setupSegmentIO();
    }
    
    final void initCrashlytics() {
        // Only a GoeventApplication is asked to set up crash reporting; any other Application is
        // left untouched. onMapUpdated runs this again on every map update.
        Application application = getApplication();
        if (application instanceof GoeventApplication) {
            ((GoeventApplication) application).setupCrashlytics();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views pick up
        // its attributes.
        setTheme(R.style.GoeventTheme);
        
        super.onCreate(savedInstanceState);
        
        // Secure preferences under the name goevent hold the onboarding, favorite, battery alert
        // and permission flags that are read throughout this activity.
        this.preferences = new SecureSharedPreferences("goevent", getApplicationContext());
        
        // Both local receivers are registered here and released in onDestroy, so they also receive
        // broadcasts while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(deezerReceiver,
                new IntentFilter(DEEZER_BROADCAST));
        
        LocalBroadcastManager.getInstance(this).registerReceiver(otaReceiver,
                new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
        
        /*
         * Analytics
         */
        GOMetricsManager.from(this).setDefaultUncaughtExceptionHandlerToCurrentThread();
        
        /*
         * Fan Journey
         */
        this.updateFanJourney(false);
        
        /*
         * State object getting or creation
         */
        Object retainState = getLastNonConfigurationInstance();
        // A retained state from a configuration change can come back through either retention API;
        // the custom one is tried only when the first does not hold a GOHomeActivity.State.
        if (!(retainState instanceof GOHomeActivity.State)) {
            retainState = getLastCustomNonConfigurationInstance();
        }
        // Casting null succeeds, so a first launch falls through to a new State below.
        this.state = (GOHomeActivity.State) retainState;
        
        if (this.state == null) {
            this.state = new GOHomeActivity.State();
        }
        // The state is reattached before it is restored, because
        // onRetainCustomNonConfigurationInstance and onDestroy clear this link; restoreState then
        // reads the saved bundle, which is null on a first launch.
        this.state.activity = this;
        this.state.restoreState(savedInstanceState);
        
        // apk screengrab
        if (Build.isScreengrabMode()) {
            // In screengrab mode the state jumps straight to done, which skips the home screen
            // steps, and the app language follows the OS locale.
            this.state.currentState = GOHomeActivity.State.STATE_DONE;
            GOLocaleManager.Companion.from(this).setPreferredLanguageToOSLocale();
        }
        
        // Flag to know if processing the initial state.
        this.state.firstStart = (this.state.currentState != GOHomeActivity.State.STATE_DONE);
        
        /*
         * Favorite mode setup
         */
        final Drawable leftMenuWidth = GOImageManager.from(this).getDesignDrawable("leftmenu_background");
        // Favorites are enabled only when the background image is narrower than the full-width
        // threshold and the favorite mode is not Disabled. Example: a 300 px image with a 400 px
        // threshold enables them; a 500 px image disables them even though the mode allows them.
        if (leftMenuWidth != null) {
            int w = leftMenuWidth.getIntrinsicWidth();
            int maxPx = getResources()
                    .getDimensionPixelSize(R.dimen.left_menu_full_width_threshold);
            if (w < maxPx && Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                favoriteEnabled = true;
            } else {
                favoriteEnabled = false;
            }
            
        }
        
        // Every findViewById below depends on this layout being set first.
        this.setContentView(R.layout.main_activity_layout);
        
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registering this activity as the listener routes open and close events to onDrawerOpened
        // and onDrawerClosed.
        if (drawerLayout != null) {
            this.drawerLayout.addDrawerListener(this);
        }
        
        this.leftDrawerContainer = (FrameLayout) findViewById(R.id.left_drawer);
        this.rightDrawerContainer = (FrameLayout) findViewById(R.id.right_drawer);
        
        // Runs after setContentView because it inflates a ViewStub that lives in this layout.
        this.setupStreamingPopup();
        
        // Read before setupBottomPlayer, which applies this height to the player view.
        this.bottomPlayerHeight = this.getResources().getDimensionPixelSize(R.dimen.bottom_player_height);
        
        /*
         * Containers
         */
        this.fragmentContainer = (ViewGroup) findViewById(R.id.fragment);
        // The player fragment is added before any content fragment, so
        // updateBottomPlayerForFragment can toggle the player view from the first fragment on.
        this.setupBottomPlayer();
        
        /*
         * Left & Right menu initial creation
         */
        this.setupDrawerMenus();
        
        /*
         * Menu & Actionbar
         */
        this.popupHelper = new GCPopupDisplayHelper((ViewGroup) findViewById(R.id.popup_frame));
        // setupMenuBar registers the audio player popup with popupHelper, so the helper has to
        // exist first.
        this.setupMenuBar();
        // During the schedule period the WhatsOn popup is prepared right away; otherwise
        // updateWhatsOnButton creates it on a later resume once the period starts.
        if (this.isDuringSchedule()) {
            this.whatsOnFragment = showWhatsOnPopup();
        }
        
        /*
         * Audio
         */
        this.audioManager = (GOAudioManager) getGoeventService("audio");
        
        /*
         * Drawables
         */
        audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing",
                "menubar_global");
        audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle",
                "menubar_global");
        
        /*
         * Home screen fragment
         */
        if (savedInstanceState != null) {
            // After a recreation the fragment manager restores the content fragment itself, so
            // only the left button icon is refreshed to match the restored back stack.
            this.updateLeftButton();
        } else {
            // On a fresh start, the home feature for the current time is opened in the content
            // container.
            GOMobileHomeScreenManager manager = GOMobileHomeScreenManager
                    .from(this);
            
            String feature = manager.getCurrentHomeFeature(new Date());
            
            try {
                FeatureHelper.FragmentIntent intent = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(),
                        feature);
                
                // A feature with no registered fragment may be written as url followed by a slash
                // and a target. The string is split on slashes, and when the first piece equals
                // url in any case, the second piece is passed to GOIntentHelper.
                if (intent == null) {
                    String[] featureParam = feature.split("/");
                    if ("url".equalsIgnoreCase(featureParam[0])) {
                        intent = GOIntentHelper.getUrlFragmentIntent(getApplicationContext(), featureParam[1], true);
                    }
                }
                
                if (intent != null) {
                    Fragment fragment;
                    FragmentTransaction ft;
                    
                    Class clzz = intent.getFragmentClass();
                    
                    // The fragment class needs a public no-argument constructor; if it has none,
                    // getConstructor throws, the catch below logs the error and the container
                    // stays empty.
                    Constructor ctor = clzz.getConstructor();
                    
                    Bundle args = intent.args;
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);
                    
                    GOFragment newFragment = (GOFragment) ctor.newInstance();
                    fragment = newFragment;
                    newFragment.setHasOptionsMenu(true);
                    fragment.setArguments(args);
                    
                    ft = getSupportFragmentManager().beginTransaction();
                    this.currentFragmentRef = new WeakReference<>((GOFragment) fragment);
                    ft.replace(R.id.fragment, fragment);
                    
                    // replace adds no back stack entry, so the home fragment is the root;
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved.
                    ft.commitAllowingStateLoss();
                    
                    // Shows or hides the bottom player for this fragment's class.
                    this.updateBottomPlayerForFragment(clzz);
                    
                    this.currentFragmentRef = new WeakReference<>((GOFragment) fragment);
                }
            } catch (Exception e) {
                Log.e(logTag, "Error loading first fragment", e);
            }
            
        }
        
        /*
         * Register for change listeners
         */
        this.getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Map updates then reach onMapUpdated and favorites reach onUserAddedAFavorite; both
        // listeners are removed in onDestroy.
        GOMapManager.from(this).addOnMapChangeListener(this);
        
        GOFavoriteManager.from(this).addUserFavoriteListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first offered to GOFacebook, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        
        GOFacebook.from(this)
                .onActivityResult(requestCode, resultCode, data);
        
        // The teaser result only advances the home state machine. Every other code, including the
        // Bluetooth and onboarding codes handled below, is also forwarded to the fragment in the
        // content container.
        if (requestCode == TEASER_REQUEST_CODE) {
            this.state.processNextState();
        } else {
            
            final Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.e("GOMobileMainActivity", "Could not deliver activity result to top fragment");
            }
            
        }
        // Beacon monitoring starts only when the user enabled Bluetooth; a refusal is only logged.
        if (requestCode == GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                GOBeaconManager.from(this)
                        .startMonitoring();
                
            }
            if (resultCode != Activity.RESULT_OK) {
                Log.w(logTag, "Bluetooth not accessible; Not Monitoring");
            }
        }
        
        if (requestCode == OnboardingActivity.REQUEST_ONBOARDING_FINISHED) {
            
            // Any result other than RESULT_OK marks onboarding finished here, which stores the
            // flag, advances the state machine and re-evaluates the fan journey.
            if (resultCode != Activity.RESULT_OK) {
                this.onboardingIsFinished();
            }
        }
    }
    
    @Override
    public void onAllStateProcessed() {
        // A config flag can open the left drawer at this point, in which case the menu fragment is
        // activated instead of the content fragment.
        if (GOConfigManager.from(this)
                .getBoolean("left_menu_open")) {
            this.drawerLayout.openDrawer(Gravity.START);
            this.leftMenuFragment.activateFragmentIfInactive();
        } else {
            if (this.currentFragmentRef != null) {
                GOFragment fragment = this.currentFragmentRef.get();
                
                if (fragment != null) {
                    fragment.onFragmentActive();
                }
            }
        }
        
        // Beacon monitoring and the permission sync run here and in onResume, after the home
        // screen steps.
        GOBeaconManager.from(this)
                .checkPermissionToStartMonitoring(this);
        
        this.syncPermissionsState();
    }
    
    @Override
    public void onBackStackChanged() {
        GOFragment fragment;
        
        // Only a pop that the activity did not start itself, such as one from the back key,
        // re-reads the container, marks that fragment active and adjusts the bottom player; pushes
        // have already set currentFragmentRef.
        if (!navigating) {
            fragment = getCurrentFragment();
            this.currentFragmentRef = new WeakReference<>(fragment);
            fragment.onFragmentActive();
            
            this.updateBottomPlayerForFragment(fragment.getClass());
        }
        
        // Runs in both cases, so the left button shows the arrow whenever the back stack is not
        // empty.
        this.updateLeftButton();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Drops the state's link to this instance so the state does not keep a destroyed activity.
        this.state.activity = null;
        
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deezerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otaReceiver);
        GOMapManager.from(this).removeOnMapChangeListener(this);
        GOFavoriteManager.from(this).removeUserFavoriteListener(this);
    }
    
    @Override
    public void onDrawerClosed(View drawerView) {
        // Each drawer notifies its own menu fragment, and the content fragment becomes active
        // again whichever drawer closed.
        if (drawerView == leftDrawerContainer) {
            leftMenuFragment.onClosed();
        } else if (drawerView == rightDrawerContainer) {
            rightMenuFragment.onClosed();
        }
        
        if (this.currentFragmentRef != null) {
            GOFragment fragment = this.currentFragmentRef.get();
            
            if (fragment != null) {
                fragment.onFragmentActive();
            }
        }
        
    }
    
    @Override
    public void onDrawerOpened(View drawerView) {
        
        // Opening either drawer marks the content fragment inactive; onDrawerClosed reverses this.
        if (drawerView == leftDrawerContainer) {
            leftMenuFragment.onOpen();
        } else if (drawerView == rightDrawerContainer) {
            rightMenuFragment.onOpen();
        }
        
        if (this.currentFragmentRef != null) {
            GOFragment fragment = this.getCurrentFragment();
            
            if (fragment != null) {
                fragment.onFragmentInactive();
            }
        }
    }
    
    public void onFavoriteToggledOn() {
        // The star animates only when favorites are enabled, the call runs on the main thread and
        // neither drawer is open; otherwise nothing happens, including the first-favorite step.
        if (this.favoriteEnabled && (Looper.getMainLooper().getThread() == Thread.currentThread())
                && !(this.drawerLayout.isDrawerOpen(leftDrawerContainer) ||
                this.drawerLayout.isDrawerOpen(rightDrawerContainer))) {
            // bringToFront puts the star on top of the other decor view children, such as the
            // splashscreen or interstitial views added later.
            favoriteStar.bringToFront();
            favoriteStar.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_favorite_star);
            anim.setAnimationListener(new HideProgressAnimationListener(this));
            favoriteStar.startAnimation(anim);
            
            // The condition reduces to alerts disabled, or alerts enabled with a positive lead
            // time. Example: alerts enabled with a lead time of 0 skips the first-favorite step.
            // The stored flag keeps this step to at most one run while the flag stays in
            // preferences.
            if (((GOAlertManager.from(this).areAlertsEnabled() &&
                    (GOAlertManager.from(this).getAlertTimeBefore() > 0)) ||
                    !GOAlertManager.from(this).areAlertsEnabled())
                    && !preferences.getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false)) {
                preferences.edit().putBoolean(GOUtils.getFirstFavoriteAnimationPerformed(),
                        true).apply();
                onFirstFavoriteAdded();
            }
        }
    }
    
    public void onFirstFavoriteAdded() {
        // 750 + 814 = 1564 ms pass before ShowRightMenuRunnable runs on the main thread.
        mHandler.postDelayed(new ShowRightMenuRunnable(this), 750 + 814);
    }
    
    @Override
    public void onBackPressed() {
        // Clearing the flag before super.onBackPressed lets the resulting back stack change
        // re-read the container in onBackStackChanged.
        this.navigating = false;
        super.onBackPressed();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // The hardware menu key acts like a tap on the left toolbar button; dispatchKeyEvent sends
        // menu key releases here directly.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            leftMenuButton.performClick();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public void onLeftMenuFeatureSelected(String leftMenuElement) {
        // Tries a fragment feature first and then an activity intent for the same name; an unknown
        // name is only logged, and any exception is logged by the catch below.
        try {
            FeatureHelper.FragmentIntent intent = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(),
                    leftMenuElement);
            
            if (intent == null) {
                // Check is it's a feature that has an entry point
                // You wouldn't believe it but we can even start activities from
                // here
                final Intent activityIntent = FeatureHelper.getIntentForFeature(this, leftMenuElement);
                
                if (activityIntent == null) {
                    Log.e(logTag, "Unknown feature: " + leftMenuElement);
                } else {
                    
                    // An activity intent that carries the REQUEST_CODE extra is started for a
                    // result with that code, so the result comes back through onActivityResult.
                    if (activityIntent.hasExtra("com.allevan.android.goevent.extra.REQUEST_CODE")) {
                        startActivityForResult(activityIntent, activityIntent
                                .getIntExtra("com.allevan.android.goevent.extra.REQUEST_CODE", 0));
                    } else {
                        startActivity(activityIntent);
                    }
                    
                }
            } else {
                
                if (intent.args == null) {
                    intent.args = new Bundle();
                }
                intent.args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);
                
                // Selecting the entry already shown (same class and equal arguments) only closes
                // the drawer instead of rebuilding the fragment.
                if (this.isCurrentFragmentIntent(intent)) {
                    this.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    
                    // Any other entry clears the back stack and replaces the content, then closes
                    // the drawer and hides the visible popup and the streaming banner.
                    this.openFeatureFragment(intent);
                    
                    this.drawerLayout.closeDrawer(Gravity.START);
                    this.popupHelper.hideVisiblePopup();
                    streamingPopupView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error loading feature fragment", e);
        }
    }
    
    @Override
    public void onLeftMenuWidthComputed(int widthPx) {
        // The measured width is applied only below the full-width threshold; at or above it the
        // drawer keeps its layout width. Example: 280 px under a 400 px threshold sets the drawer
        // to 280 px.
        int maxPx = getResources()
                .getDimensionPixelSize(R.dimen.left_menu_full_width_threshold);
        if (widthPx < maxPx) { // if width allow, set this width
            ViewGroup.LayoutParams lp = leftDrawerContainer.getLayoutParams();
            lp.width = widthPx;
            leftDrawerContainer.setLayoutParams(lp);
        }
    }
    
    @Override
    public void onMapUpdated() {
        // Each map update re-runs the crash reporting setup through initCrashlytics.
        this.initCrashlytics();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first, so onResume, which follows onNewIntent, passes the new intent to
        // state.handleIntent.
        this.setIntent(intent);
        super.onNewIntent(intent);
        
        if (intent.getBooleanExtra(MainMobileActivity.EXTRA_LANGUAGE_CHANGED, false)) {
            // The home feature is looked up again for the current time; if it has no fragment,
            // openFeatureFragment ignores the null intent. The WhatsOn popup is rebuilt only when
            // one existed before.
            GOMobileHomeScreenManager manager = GOMobileHomeScreenManager.from(this);
            
            String feature = manager.getCurrentHomeFeature(new Date());
            FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getFragmentIntentForFeature
                    (getApplicationContext(), feature);
            openFeatureFragment(fragmentIntent);
            setupDrawerMenus();
            if (this.whatsOnFragment != null) {
                this.whatsOnFragment = showWhatsOnPopup();
            }
            invalidateOptionsMenu();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Grant results go to PermissionHelper, the same helper syncPermissionsState asks for the
        // current grants.
        PermissionHelper.with(this)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        /*
         * Start home screen state
         */
        this.state.handleIntent(getIntent());
        // Runs on every resume, after the possibly new intent has been handed to the state.
        this.state.processNextState();
        
        this.updateWhatsOnButton();
        
        invalidateOptionsMenu();
        
        // The bottom player is refreshed only when a track is loaded.
        if (audioManager.getCurrentTrack() != null) {
            this.updateBottomPlayer();
        }
        
        /*
         * Content updates (each manager keeps its own interval); otaReceiver hears the result
         */
        GOUpdateManager.from(this).update();
        GOMapManager.from(this).update();
        GORatingManager.from(this).update();
        
        /*
         * Beacons
         */
        Boolean isOnboardingFinished = preferences.getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);
        
        // Beacon, battery and permission checks run when the state machine is done and onboarding
        // is disabled, or once the onboarding finished flag has been stored.
        if ((this.state.currentState == GOHomeActivity.State.STATE_DONE
                && !OnboardingConfig.isEnabled()) || isOnboardingFinished) {
            GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);
            showLowBatteryAlert(this);
            this.syncPermissionsState();
            
        }
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The state is handed to the next instance with its receiver cleared and its activity link
        // removed, so it holds nothing from this instance; onCreate reattaches it.
        super.onRetainCustomNonConfigurationInstance();
        this.state.receiver.clearReceiver();
        this.state.activity = null;
        
        return this.state;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The state writes its own fields into the bundle, and restoreState reads them back in
        // onCreate.
        this.state.saveState(outState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        /*
         * Audio
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
        filter.addCategory(getPackageName());
        filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        // Registered with the context on each start and removed in onStop. The action has to
        // match, and every category on a broadcast has to be one of the two added to this filter.
        registerReceiver(playbackStateReceiver, filter);
        
        IntentFilter qobuzFilter = new IntentFilter();
        qobuzFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP");
        qobuzFilter.addCategory(getPackageName());
        qobuzFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        
        // Both streaming popup actions share one local receiver; the single unregister call in
        // onStop removes both registrations.
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .registerReceiver(streamingPopupReceiver, qobuzFilter);
        
        IntentFilter deezerFilter = new IntentFilter();
        deezerFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP");
        deezerFilter.addCategory(getPackageName());
        deezerFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .registerReceiver(streamingPopupReceiver, deezerFilter);
        
        /*
         * Update main thread
         */
        if (this.isAudioPlayerAvailable()) {
            // With the audio player available, the button shows the current status. Otherwise the
            // content keeps a bottom margin when a partner, a track or a streaming URL means the
            // bottom player can show, and the player view is hidden with no margin when none of
            // these applies.
            this.updatePlayerButtonState(audioManager.getPlayerStatus());
        } else if ((PartnerManager.Companion.getInstance().isDeezerPartner()
                || PartnerManager.Companion.getInstance().isSpotifyPartner()) ||
                (audioManager.getCurrentTrack() != null || this.hasStreamingUrl())) {
            ((FrameLayout.LayoutParams) fragmentContainer.getLayoutParams())
                    .bottomMargin = bottomPlayerHeight;
        } else {
            if (bottomPlayerView != null) {
                this.bottomPlayerView.setVisibility(View.GONE);
                ((FrameLayout.LayoutParams) fragmentContainer.getLayoutParams())
                        .bottomMargin = 0;
            }
        }
        
        SecureSharedPreferences secpref = new SecureSharedPreferences("goevent", getApplicationContext());
        String user = secpref.getString(GOUtils.getGcUserIdKey(), "");
        // The measurement session is started, with the stored user id, only for the partner
        // checked here, and onStop stops it under the same check.
        if (PartnerManager.Companion.getInstance().isLnePartner()) {
            QuantcastClient.activityStart(this, "QUANTCAST_API_KEY", user, null);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Undoes the registrations made in onStart, so these receivers get nothing while the
        // activity is stopped; the store is then persisted.
        unregisterReceiver(playbackStateReceiver);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(streamingPopupReceiver);
        // persist the store state when stopping
        StoreManager.Companion.from(this.getApplicationContext()).persist();
        
        if (PartnerManager.Companion.getInstance().isLnePartner()) {
            QuantcastClient.activityStop();
        }
        
    }
    
    @Override
    public void onUserAddedAFavorite() {
        this.onFavoriteToggledOn();
    }
    
    public void onboardingIsFinished() {
        // Stores the flag that onResume, showLowBatteryAlert and syncPermissionsState read, then
        // moves the state machine on and re-evaluates the fan journey.
        preferences.edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), true).apply();
        this.state.processNextState();
        this.updateFanJourney(false);
    }
    
    public void pushFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args) {
        // The default push keeps the current fragment and hides it instead of replacing it.
        this.pushFragment(currentFragment, fragmentClass, args, false);
    }
    
    @Override
    public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args) {
        Fragment result = null;
        try {
            GOFragment currentFragment = getCurrentFragment();
            
            if (currentFragment != null) {
                currentFragment.onFragmentInactive();
            }
            
            // Needs a public no-argument constructor; on any failure the error is logged and null
            // is returned.
            GOFragment newFragment = fragmentClass.getConstructor().newInstance();
            newFragment.setHasOptionsMenu(false);
            newFragment.setArguments(args);
            newFragment.onFragmentActive();
            
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            
            // The fade runs unless args exist and set ARGS_NO_TRANSITION_ANIMATION: null args
            // animate, args without the flag animate, and the flag set to true skips the fade.
            if (args != null ? !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false) : true) {
                ft.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            
            this.currentFragmentRef = new WeakReference<GOFragment>(newFragment);
            // The full class name is used as the fragment tag.
            ft.replace(R.id.fragment, newFragment, fragmentClass.getName());
            
            ft.commitAllowingStateLoss();
            
            this.updateBottomPlayerForFragment(fragmentClass);
            
            result = newFragment;
        } catch (Exception e) {
            Log.e(logTag, "Error replacing fragment", e);
        }
        
        return result;
    }
    
    @Override
    public void resetMenuBar() {
        // Restores the defaults after a fragment changed the bar: the default logo, a hidden
        // center view, and the player and WhatsOn buttons put back only when they were swapped
        // out.
        menuBar.setDisplayDefaultLogo(true);
        if (menuBar.getCenterView() != null) {
            menuBar.getCenterView()
                    .setVisibility(View.INVISIBLE);
        }
        
        if (menuBar.getCustomRightButton() != playerButton) {
            menuBar.setCustomRightButton(playerButton);
        }
        if (menuBar.getCustomLeftButton() != whatsOnButton) {
            menuBar.setCustomLeftButton(whatsOnButton);
        }
    }
    
    public void setRightMenuActiveSegment(int index) {
        // Ignored until setupDrawerMenus has created the right menu.
        if (rightMenuFragment != null) {
            rightMenuFragment.setActiveFragment(index);
        }
    }
    
    @Override
    protected void setupMenuBar() {
        // A layout without a toolbar gets no menu bar, so menuBar and the toolbar buttons stay
        // null.
        if (findViewById(R.id.toolbar) == null) {
            return; // no actionbar to setup
        }
        /*
         * Setup menu buttons
         */
        
        leftMenuIcon = new AutoColorDrawableAutoPressed(this, "menubar_button_leftmenu", "menubar_global");
        leftArrowIcon = new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow", "menubar_global");
        leftMenuButton = new ImageView(this);
        leftMenuButton.setImageDrawable(leftMenuIcon);
        leftMenuButton.setOnClickListener(new BackNavigationClickListener
                (this));
        // Content descriptions come from GOTextManager keys; updateLeftButton later swaps this one
        // together with the arrow icon.
        leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));
        
        ImageView rightMenuButton = new ImageView(this);
        rightMenuButton.setVisibility(View.VISIBLE);
        rightMenuButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_rightmenu",
                "menubar_global"));
        rightMenuButton.setContentDescription(GOTextManager.from(this).getString(100103));
        rightMenuButton.setOnClickListener(new EndDrawerClickListener(this));
        
        /* favorite star */
        if (this.favoriteStar == null) {
            // The null check makes sure the star is inflated into the decor view only once. Its
            // top margin grows by the status bar height so it sits below the status bar.
            this.favoriteStar = (ImageView) LayoutInflater.from(this)
                    .inflate(R.layout.menubar_favorite_star, getDecorViewGroup(), false);
            this.favoriteStar
                    .setImageDrawable(GOImageManager.from(this)
                                              .getDesignColoredDrawable("menubar_button_rightmenu_star",
                                                      "menubar_global", "menubar_global"));
            this.favoriteStar.setVisibility(View.GONE);
            
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.favoriteStar.getLayoutParams();
            lp.topMargin += GCDecorViewHack.getStatusBarHeight(this);
            getDecorViewGroup().addView(this.favoriteStar);
        }
        
        this.menuBar = new MenuBar(this, leftMenuButton, rightMenuButton);
        
        /*
         * Setup "What's On" button
         */
        this.createWhatsOnButton();
        
        /*
         * Setup audio player button
         */
        if (this.isAudioPlayerAvailable()) {
            // The player button and its popup exist only when the audio player is available;
            // otherwise playerButton stays null and the menu bar gets null as its right custom
            // button.
            this.playerButton = new ImageView(this);
            this.playerButton.setOnClickListener(new AudioPlayerClickListener(
                    this));
            this.playerButton.setContentDescription(GOTextManager.from(this).getString(100104));
            this.popupHelper.addPopup(new AudioPlayerPopup(this), R.id.popup_audio_player);
        }
        
        this.menuBar.setCustomLeftButton(this.whatsOnButton);
        this.menuBar.setCustomRightButton(this.playerButton);
        this.menuBar.resetCenterView();
        
    }
    
    public void showLeftMenu() {
        // START and END follow the layout direction, so in a right-to-left locale the left menu
        // opens from the right edge.
        this.drawerLayout.openDrawer(Gravity.START);
    }
    
    public void showRightMenu() {
        this.drawerLayout.openDrawer(Gravity.END);
    }
    
    @Override
    public void startOnboarding() {
        // The result arrives in onActivityResult under REQUEST_ONBOARDING_FINISHED.
        startActivityForResult(new Intent(this, OnboardingActivity.class),
                OnboardingActivity.REQUEST_ONBOARDING_FINISHED);
    }
    
    private void setupStreamingPopup() {
        
        // A ViewStub can be inflated only once, and onCreate is the only caller here; the inflated
        // view then stays in the hierarchy and is shown or hidden through its visibility.
        streamingPopupStub = (ViewStub) findViewById(R.id.streaming_popup_zone);
        streamingPopupStub.setLayoutResource(R.layout.streaming_popup);
        streamingPopupView = streamingPopupStub.inflate();
        
        ImageView streamingImage = (ImageView) findViewById(R.id.streaming_popup_logo);
        
        streamingImage.setImageDrawable(AudioUtils.getStreamingServiceImageId(getApplicationContext(),
                GOAudioConstants.AudioType.AudioTypeQobuz));
        
        // When the text for key 503003 is empty, the logo and the button are left not clickable;
        // otherwise both use streamingClickListener.
        if (TextUtils.isEmpty(GOTextManager.from(this).getString(503003))) {
            streamingImage.setClickable(false);
        } else {
            streamingImage.setOnClickListener(streamingClickListener);
        }
        
        TextView popupText = (TextView) findViewById(R.id.streaming_popup_text);
        popupText.setVisibility(View.VISIBLE);
        popupText.setText(GOTextManager.from(this).getString(503001));
        
        Button streamingButton = (Button) findViewById(R.id.streaming_popup_button);
        streamingButton.setText(GOTextManager.from(this).getString(503002));
        
        if (TextUtils.isEmpty(GOTextManager.from(this).getString(503003))) {
            streamingButton.setClickable(false);
        } else {
            streamingButton.setOnClickListener(streamingClickListener);
        }
        
        Button streamingPopupCloseButton = (Button) findViewById(R.id.streaming_popup_close_button);
        streamingPopupCloseButton.setText("X");
        streamingPopupCloseButton.setOnClickListener(hideSponsorClickListener);
        
        // Starts invisible; showStreamingPopup reveals it, and a left menu selection or the end of
        // the schedule period hides it again.
        this.streamingPopupView.setVisibility(View.INVISIBLE);
    }
    
    private WhatsOnFragment showWhatsOnPopup() {
        
        // Creates the button here when setupMenuBar has not done so, for example when the layout
        // has no toolbar.
        if (whatsOnButton == null) {
            this.createWhatsOnButton();
        }
        whatsOnButton.setVisibility(View.VISIBLE);
        
        // The popup registered under R.id.popup_whatson is reused and its footer refreshed. A new
        // WhatsOnFragment is built on each call and linked to the popup in both directions.
        WhatsOnPopup popup = (WhatsOnPopup) popupHelper.getPopup(R.id.popup_whatson);
        
        if (popup == null) {
            popup = new WhatsOnPopup(this);
            popupHelper.addPopup(popup, R.id.popup_whatson);
        } else {
            popup.refreshFooter();
        }
        
        WhatsOnFragment fragment = new WhatsOnFragment();
        fragment.setPopup(popup);
        
        popup.setFragment(fragment, MainMobileActivity.this);
        
        return fragment;
    }
    
    private Boolean hasStreamingUrl() {
        // Only the first non-null URL decides: a non-null radio_url returns its own emptiness, and
        // playlist_url is read only when radio_url is null. Example: an empty radio_url with
        // playlist_url set gives false.
        if (GOConfigManager.from(getApplicationContext()).getString("radio_url") != null) {
            return !GOConfigManager.from(getApplicationContext()).getString("radio_url")
                    .isEmpty();
        } else if (GOConfigManager.from(getApplicationContext()).getString("playlist_url") != null) {
            return !GOConfigManager.from(getApplicationContext()).getString("playlist_url")
                    .isEmpty();
        } else {
            return false;
        }
    }
    
    final void showDeezerPopup() {
        
        // The popup is measured before the window is built: its width is exactly the window width
        // minus two margins, and its height is at most the window height. Example: a 1080 px
        // window with a 32 px margin gives a 1016 px wide popup.
        int deezerPopupMargin = this.getResources()
                .getDimensionPixelSize(R.dimen.deezer_popup_margin);
        
        View popupView = LayoutInflater.from(this).inflate(R.layout.deezer_popup, null, false);
        
        TextView popupText = (TextView) popupView.findViewById(R.id.text);
        popupText.setText(GOTextManager.from(this).getString(502307));
        popupView
                .measure(View.MeasureSpec.makeMeasureSpec(this.getWindowWidth() - deezerPopupMargin * 2,
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(this.getWindowHeight(), View.MeasureSpec.AT_MOST));
        
        PopupWindow popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(),
                popupView.getMeasuredHeight(), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(GOColorManager.from(this).getColor("black_33")));
        popupWindow.setOutsideTouchable(true);
        
        this.drawerLayout.closeDrawers();
        // Placed above the bottom player, offset from the bottom by the player height, the margin
        // and the system navigation bar height, which is looked up by name in the android package.
        popupWindow.showAtLocation(this.bottomPlayerView, Gravity.BOTTOM, 0, this.bottomPlayerView
                .getHeight() + deezerPopupMargin + getResources()
                .getDimensionPixelSize(getResources()
                                               .getIdentifier("navigation_bar_height", "dimen", "android")));
        
        // Dismissed automatically after 15000 ms (15 s).
        new Handler().postDelayed(new DismissPopupRunnable(this, popupWindow), 15000);
        
        popupView.setOnClickListener(new DeezerLoginClickListener(this, popupWindow));
        
        // The shown flag and a metrics event are recorded every time the popup is shown.
        preferences.edit().putBoolean(GOUtils.getDeezerPopupShown(), true).apply();
        GOMetricsManager.from(this).sendEvent("partner", "deezer", "/show/popup_30sec", null);
    }
    
    final void showStreamingPopup() {
        
        this.streamingPopupView.setVisibility(View.VISIBLE);
        
    }
    
    private ViewGroup getDecorViewGroup() {
        return (ViewGroup) this.getWindow().getDecorView();
    }
    
    private GOFragment getCurrentFragment() {
        // Reads the container directly rather than currentFragmentRef; it returns null when the
        // container is empty.
        return (GOFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
    
    private void createWhatsOnButton() {
        // Created once and reused; refreshMenuIcons later replaces its drawable.
        if (whatsOnButton == null) {
            whatsOnButton = new ImageView(this);
            whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_whatson",
                    "menubar_global"));
            
            whatsOnButton.setOnClickListener(new WhatsOnClickListener(this));
            whatsOnButton.setContentDescription(GOTextManager.from(this).getString(100102));
            
        }
    }
    
    public int getWindowHeight() {
        // Display.getSize returns the size in pixels; getWindowWidth reads the x coordinate the
        // same way.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        return size.y;
    }
    
    final void setupDrawerMenus() {
        // A scrim alpha of 0x64 is 100 out of 255, about 39% black over the content while a drawer
        // is open.
        this.drawerLayout.setScrimColor(Color.argb(0x64, 0, 0, 0));
        
        // New menu fragments replace any existing ones, which is how onNewIntent reloads both
        // drawers after a language change.
        this.leftMenuFragment = new LeftMenuFragment();
        this.leftMenuFragment.setOnWidthComputedListener(this);
        this.leftMenuFragment.setOnFeatureClickListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.left_drawer, leftMenuFragment).commitAllowingStateLoss();
        
        Bundle args = new Bundle();
        args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true);
        // The right menu always gets the right-menu flag, and show mode is true only for the Show
        // favorite mode.
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", true);
        } else {
            args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
        }
        this.rightMenuFragment = new RightMenuFragment();
        this.rightMenuFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.right_drawer, rightMenuFragment).commitAllowingStateLoss();
    }
    
    private boolean isAudioPlayerAvailable() {
        // Boolean.valueOf is true only for the text true in any case. The player is therefore
        // available unless that text is true, and only when the audio manager has items.
        boolean result = !Boolean.valueOf(GOTextManager.from(this)
                                                  .getString(502101)) && GOAudioManager.hasItems();
        
        return result;
    }
    
    private boolean isDuringSchedule() {
        // Only the During period counts as being in the schedule.
        Constants.GOSchedulePeriod currentSchedulePeriod = GOConfigManager.from(this).getCurrentPeriod(-1, 0);
        return (currentSchedulePeriod == Constants.GOSchedulePeriod.During);
    }
    
    private void setupBottomPlayer() {
        
        this.bottomPlayerView = findViewById(R.id.bottom_player);
        // The height from resources overrides the layout height of the player container.
        ViewGroup.LayoutParams lp = bottomPlayerView.getLayoutParams();
        lp.height = bottomPlayerHeight;
        this.bottomPlayerView.setLayoutParams(lp);
        
        try {
            // A failure is logged without the exception and leaves the player container empty.
            bottomPlayerFragment = new AudioPlayerBottomFragment();
            bottomPlayerFragment.refreshOnAttach();
            
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            
            ft.add(R.id.bottom_player, bottomPlayerFragment);
            
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(logTag, "Error loading bottom player");
        }
    }
    
    final void refreshFragmentsAfterOTA() {
        // Walks the back stack from top to bottom, using each entry name as a fragment tag;
        // fragments that are not found or are not GOFragments are skipped. The current fragment is
        // refreshed afterwards.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        
        for (int i = backStackCount - 1; i >= 0; i--) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(i).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            
            if (fragment instanceof GOFragment) {
                ((GOFragment) fragment).refreshAfterOTA();
            }
        }
        
        if (this.currentFragmentRef != null) {
            GOFragment currentFragment = this.currentFragmentRef.get();
            
            if (currentFragment != null) {
                currentFragment.refreshAfterOTA();
            }
        }
    }
    
    /**
     * Rebuilds every toolbar drawable so new design images and colors apply; updateLeftButton puts
     * the new left icon on screen.
     */
    final void refreshMenuIcons() {
        if (whatsOnButton != null) {
            whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_whatson",
                    "menubar_global"));
        }
        
        leftMenuIcon = new AutoColorDrawableAutoPressed(this, "menubar_button_leftmenu", "menubar_global");
        
        leftArrowIcon = new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow", "menubar_global");
        this.updateLeftButton();
        
        audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing",
                "menubar_global");
        audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle",
                "menubar_global");
    }
    
    public void pushFragment(GOFragment currentFragment, Class<? extends GOFragment> clzz, Bundle args, boolean replace) {
        
        try {
            // The new fragment is marked active before the transaction commits, and the previous
            // one is marked inactive after the commit.
            GOFragment newFragment = clzz.getConstructor().newInstance();
            newFragment.setHasOptionsMenu(false);
            newFragment.setArguments(args);
            newFragment.onFragmentActive();
            
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            
            // Set before the commit, so the back stack change this causes leaves
            // currentFragmentRef on the new fragment.
            this.navigating = true;
            
            // Each push adds one unnamed back stack entry, so back returns to the previous
            // fragment and updateLeftButton shows the arrow.
            ft.addToBackStack(null);
            
            // The four animations cover both the push and the pop that undoes it.
            if (args != null ? !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false) : true) {
                ft.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set,
                        R.animator.fade_in_set, R.animator.fade_out_set);
            }
            
            this.currentFragmentRef = new WeakReference<GOFragment>(newFragment);
            
            // replace removes the old fragment's view, while add plus hide keeps it hidden under
            // the new one; a pop undoes either.
            if (replace) {
                ft.replace(R.id.fragment, newFragment, clzz.getName());
            } else {
                ft.add(R.id.fragment, newFragment, clzz.getName());
                ft.hide(currentFragment);
            }
            
            ft.commitAllowingStateLoss();
            
            currentFragment.onFragmentInactive();
            
            this.updateBottomPlayerForFragment(clzz);
        } catch (Exception e) {
            
            Log.e(logTag, "Error pushing fragment", e);
        }
    }
    
    void toggleDrawer(int drawer) {
        // drawer is a Gravity value such as START or END; an open drawer is closed and a closed
        // one is opened.
        if (this.drawerLayout.isDrawerOpen(drawer)) {
            this.drawerLayout.closeDrawer(drawer);
        } else {
            this.drawerLayout.openDrawer(drawer);
        }
    }
    
    void updatePlayerButtonState(int state) {
        if (this.playerButton != null) {
            // A non-idle status makes the button visible; an idle status leaves its visibility
            // unchanged.
            if (state != GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE) {
                playerButton.setVisibility(View.VISIBLE);
            }
            
            // states 1 and 2 are the playing states
            if ((state == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING) || (state == GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING)) {
                playerButton.setImageDrawable(audioPlayingDrawable);
            } else {
                playerButton.setImageDrawable(audioIdleDrawable);
            }
        }
    }
    
    private void updateLeftButton() {
        // With an empty back stack the button shows the menu icon with its padding cleared;
        // otherwise it shows the back arrow.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            leftMenuButton.setImageDrawable(leftMenuIcon);
            leftMenuButton.setPadding(0, 0, 0, 0);
            leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));
        } else {
            leftMenuButton.setImageDrawable(leftArrowIcon);
            leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100101));
        }
    }
    
    final void updateWhatsOnButton() {
        // There are three cases. If the schedule is running but the button is hidden or missing,
        // the button is shown and the popup is created if needed. If the schedule is over and the
        // button is visible, the open popup, the streaming banner and the button are hidden.
        // Otherwise an open WhatsOn popup is refreshed.
        if (this.isDuringSchedule() && (whatsOnButton == null || (whatsOnButton
                .getVisibility() != View.VISIBLE))) {
            if (whatsOnFragment == null) {
                whatsOnFragment = this.showWhatsOnPopup();
            }
            whatsOnButton.setVisibility(View.VISIBLE);
            
        } else if (!this.isDuringSchedule() && (whatsOnButton != null) && (whatsOnButton
                .getVisibility() == View.VISIBLE)) {
            if (popupHelper.isPopupVisible(R.id.popup_whatson)) {
                popupHelper.hideVisiblePopup();
                streamingPopupView.setVisibility(View.INVISIBLE);
            }
            whatsOnButton.setVisibility(View.INVISIBLE);
        } else if ((whatsOnFragment != null) && popupHelper.isPopupVisible(R.id.popup_whatson)) {
            whatsOnFragment.refreshWhatsOn();
        }
    }
    
    final void updateBottomPlayer() {
        Boolean newCurrentTrack = true;
        
        // Nothing changes here when the current fragment's class is in playerExcludedFragments.
        if ((currentFragmentRef != null && currentFragmentRef
                .get() != null && Arrays.asList(playerExcludedFragments)
                .contains(currentFragmentRef.get()
                        .getClass()))) {
            newCurrentTrack = false;
        }
        
        if (newCurrentTrack) {
            this.bottomPlayerView.setVisibility(View.VISIBLE);
            ((FrameLayout.LayoutParams) this.fragmentContainer.getLayoutParams())
                    .bottomMargin = bottomPlayerHeight;
            
            // A different track object, compared by reference, resets the bottom fragment's
            // visible hint and is remembered, so the same track does not trigger this again.
            if ((audioManager.getCurrentTrack() != null) && (currentTrack != audioManager
                    .getCurrentTrack())) {
                bottomPlayerFragment.setUserVisibleHint(false);
                currentTrack = audioManager.getCurrentTrack();
            }
            
            GOFacebook facebook = GOFacebook.from(this.getApplicationContext());
            // A session that is connected but has an expired token is disconnected, and the
            // Facebook onboarding step is shown as a dialog.
            if (facebook.isConnected() && facebook
                    .isTokenExpired()) {
                facebook.disconnect(this.getApplicationContext());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                new FacebookOnboardingStepFragment()
                        .show(ft, FacebookOnboardingStepFragment.Companion.getTAG());
            }
            
        }
    }
    
    private void openFeatureFragment(FeatureHelper.FragmentIntent intent) {
        // A null intent is ignored, as happens in onNewIntent when the home feature has no
        // fragment.
        if (intent == null) {
            return;
        }
        
        try {
            final GOFragment currentFragment = getCurrentFragment();
            
            currentFragment.onFragmentInactive();
            
            // Set before popping, so none of these pops reactivates an intermediate fragment in
            // onBackStackChanged.
            this.navigating = true;
            
            // popBackStack is asynchronous; one call per entry queues enough pops to empty the
            // stack. Example: 3 entries queue 3 pops.
            for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                getSupportFragmentManager().popBackStack();
            }
            
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            
            Class clzz = intent.getFragmentClass();
            
            Constructor ctor = clzz.getConstructor();
            
            Bundle args = intent.args;
            
            GOFragment newFragment = (GOFragment) ctor.newInstance();
            newFragment.setHasOptionsMenu(true);
            newFragment.setArguments(args);
            
            this.currentFragmentRef = new WeakReference<GOFragment>(newFragment);
            
            // Tagged with the simple class name, whereas pushFragment and replaceFragment use the
            // full name.
            ft.replace(R.id.fragment, newFragment, clzz.getSimpleName());
            
            if (args != null ? !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false) : true) {
                ft.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            
            ft.commitAllowingStateLoss();
            
            this.updateBottomPlayerForFragment(clzz);
        } catch (Exception e) {
            Log.e(logTag, "Error loading feature fragment", e);
        }
        
    }
    
    private boolean isCurrentFragmentIntent(FeatureHelper.FragmentIntent intent) {
        GOFragment currentFragment = getCurrentFragment();
        
        // Matches when the shown fragment has the same class and equal arguments; left menu
        // arguments always carry EXTRA_OPEN_FROM_LEFTMENU, and so does the home fragment created
        // in onCreate.
        return currentFragment != null && currentFragment.getClass().equals(intent.clzz)
                && GCBundleUtils.areBundlesEqual(intent.args, currentFragment.getArguments());
    }
    
    private void updateBottomPlayerForFragment(Class clzz) {
        // Visibility changes only when something can play: a current track, either partner checked
        // here, or a streaming URL; otherwise the player is left as it is.
        if (this.audioManager.getCurrentTrack() != null || PartnerManager.Companion.getInstance().isDeezerPartner()
                || (PartnerManager.Companion.getInstance().isSpotifyPartner()) ||
                this.hasStreamingUrl()) {
            // Starts from the text for key 502101 parsed as a boolean and is forced to false for
            // excluded classes; the container's bottom margin follows the same choice.
            boolean playerEnabled = Boolean.valueOf(GOTextManager.from(this)
                                                            .getString(502101));
            
            for (Class c : playerExcludedFragments) {
                if (clzz == c) {
                    playerEnabled = false;
                    break;
                }
            }
            bottomPlayerView.setVisibility(playerEnabled ? View.VISIBLE : View.GONE);
            ((FrameLayout.LayoutParams) fragmentContainer
                    .getLayoutParams()).bottomMargin = playerEnabled ? bottomPlayerHeight : 0;
        }
        
    }
    
    private void showLowBatteryAlert(final Context activity) {
        
        String title = GOTextManager.from(activity).getString(110114);
        String description = GOTextManager.from(activity).getString(110115);
        String cancelButton = GOTextManager.from(activity).getString(110116);
        String okButton = GOTextManager.from(activity).getString(110117);
        boolean enabled = GOConfigManager.from(activity).getBoolean("batterycharging_enabled");
        boolean isDuring = GOConfigManager.from(activity)
                                   .getCurrentPeriod() == Constants.GOSchedulePeriod.During;
        // firstAlert is read from the onboarding finished key; the alert needs it together with
        // the batterycharging_enabled config and the During period.
        boolean firstAlert = preferences.getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);
        
        if ((firstAlert && enabled && isDuring)) {
            long lastAlert = preferences.getLong(GOUtils.getBatteryLastAlertDate(), -1);
            String timeInterval = GOTextManager.from(activity).getString(110112);
            // The interval text is in seconds: it is multiplied by 1000 and compared with a
            // millisecond difference. Example: 3600 gives 3600000 ms, so alerts are at least an
            // hour apart; a lastAlert of -1 means no alert has been shown yet.
            long numberInterval = Long.parseLong(timeInterval) * 1000;
            long currentTimeStamp = new GregorianCalendar().getTimeInMillis();
            String stringLevel = GOTextManager.from(activity).getString(110113);
            int intLevel = Integer.parseInt(stringLevel);
            
            if ((lastAlert == -1) || ((currentTimeStamp - lastAlert) > numberInterval)) {
                // Registering a null receiver for the sticky battery intent returns the last
                // battery broadcast without subscribing to later ones.
                Intent batteryStatus = activity.registerReceiver(null, new
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                
                int status = 0;
                if (batteryStatus != null) {
                    status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                }
                
                // Are we charging / charged?
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
                
                if (!isCharging && batteryStatus != null) {
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    
                    // Level divided by scale, rounded to a percentage: level 15 of scale 100 gives
                    // 15, and the dialog shows when 15 is at or below the configured level.
                    float batteryPct = level / (float) scale;
                    float percentage = Math.round(batteryPct * 100);
                    if (percentage <= intLevel) {
                        AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
                        
                        builderDialog.setMessage(description)
                                .setTitle(title)
                                .setNegativeButton(cancelButton, new NoOpDialogClickListener
                                        (this))
                                .setPositiveButton(okButton, new BatteryChargingLinkClickListener(this, activity));
                        
                        AlertDialog dialog = builderDialog.create();
                        dialog.show();
                        // The alert time is stored only when the dialog is shown, which restarts
                        // the interval.
                        preferences.edit().putLong(GOUtils.getBatteryLastAlertDate(),
                                currentTimeStamp).apply();
                    }
                }
            }
        }
        
    }
    
    public void replaceFragment(GOFragment currentFragment, Class<? extends GOFragment> clzz, Bundle args) {
        // A push that replaces the current fragment but still adds a back stack entry, unlike
        // replaceFragment(Class, Bundle).
        this.pushFragment(currentFragment, clzz, args, true);
    }
    
    private void syncPermissionsState() {
        // Reads the live permission states and the last recorded ones. The live values always go
        // to the store, while recording and analytics happen only after onboarding.
        Boolean isOnboardingFinished = preferences.getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);
        
        boolean isLocationAllowed = PermissionHelper.with(this)
                .isPermissionGranted(Manifest.permission
                        .ACCESS_FINE_LOCATION);
        boolean isNotificationAllowed = MessagingRegistrationHelper.isRegistered(this,
                GOLocaleManager.Companion.from(this).getLanguageStringCode());
        boolean isCameraAllowed = PermissionHelper.with(this)
                .isPermissionGranted(Manifest.permission
                        .CAMERA);
        
        boolean isLocationAccessibleInPreference = preferences.getBoolean(GOUtils
                .getLocationPermissionKey(), false);
        boolean isNotificationAccessibleInPreference = preferences.getBoolean(GOUtils
                .getNotificationPermissionKey(), false);
        
        boolean isCameraAccessibleInPreference = preferences.getBoolean(GOUtils
                .getCameraPermissionKey(), false);
        
        boolean isBluetoothAccessibleInPreference = preferences.getBoolean(GOUtils
                .getBluetoothActivatedKey(), false);
        
        boolean locationIsSet = preferences
                .getBoolean(GOUtils.getLocationIsSetKey(), false);
        
        boolean notificationIsSet = preferences
                .getBoolean(GOUtils.getNotifcationIsSetKey(), false);
        
        boolean cameraIsSet = preferences.getBoolean(GOUtils.getCameraIsSetKey(), false);
        
        boolean bluetoothIsSet = preferences
                .getBoolean(GOUtils.getBluetoothIsSetKey(), false);
        
        Store<RootState> store = StoreManager.Companion.from(this.getApplicationContext()).getStore();
        
        //load current value in Store
        store.dispatch(new UpdateLocationPermission(isLocationAllowed ? Location.ALWAYS : Location
                .DENIED));
        store.dispatch(new UpdateNotificationPermission(isNotificationAllowed));
        store.dispatch(new UpdateCameraPermission(isCameraAllowed ? Camera.AUTHORIZED : Camera
                .DENIED));
        store.dispatch(new UpdateBluetoothPermission(this.isBluetoothEnable() ? Bluetooth.ON : Bluetooth
                .OFF));
        
        if (isOnboardingFinished) {
            
            //check current values with retained values
            if ((isLocationAllowed != isLocationAccessibleInPreference && locationIsSet) || (
                    !locationIsSet)) {
                // Recorded when never set before or when the live value differs from the stored
                // one; the stored value is updated and one event goes to each analytics channel.
                // Example: stored false and set, now granted, sends always.
                preferences.edit().putBoolean(GOUtils.getLocationIsSetKey(), true).apply();
                
                preferences.edit().putBoolean(GOUtils.getLocationPermissionKey(), isLocationAllowed)
                        .apply();
                String locationEventAction = isLocationAllowed ? "always" : "denied";
                GOMetricsManager.from(this)
                        .sendEvent("permissions", "set_location", locationEventAction, null);
                
                GOMetricsManager.from(this)
                        .sendQuantcastEvent("permissions", "set_location", locationEventAction, null);
            }
            
            if ((isNotificationAllowed != isNotificationAccessibleInPreference && notificationIsSet) || (!notificationIsSet)) {
                preferences.edit().putBoolean(GOUtils.getNotifcationIsSetKey(), true).apply();
                preferences.edit().putBoolean(GOUtils.getNotificationPermissionKey(),
                        isNotificationAllowed).apply();
                String eventAction = isNotificationAllowed ? "on" : "off";
                GOMetricsManager.from(this)
                        .sendEvent("permissions", "set_notification", eventAction, null);
                
                GOMetricsManager.from(this)
                        .sendQuantcastEvent("permissions", "set_notification", eventAction, null);
                
            }
            
            // This branch requires cameraIsSet to be true already and never writes that flag
            // itself, so it reports only changes that happen after the flag is set.
            if (isCameraAllowed != isCameraAccessibleInPreference && cameraIsSet) {
                preferences.edit().putBoolean(GOUtils.getCameraPermissionKey(), isCameraAllowed)
                        .apply();
                String eventAction = isCameraAllowed ? "on" : "off";
                GOMetricsManager.from(this).sendEvent("permissions", "set_camera", eventAction, null);
                GOMetricsManager.from(this).sendQuantcastEvent("permissions", "set_camera", eventAction, null);
                
            }
            
            // Uses the adapter's on or off state rather than a permission, and reports it when it
            // changed or was never recorded.
            if (this.isBluetoothEnable() != isBluetoothAccessibleInPreference || !bluetoothIsSet) {
                preferences.edit().putBoolean(GOUtils.getBluetoothIsSetKey(), true)
                        .apply();
                
                preferences.edit().putBoolean(GOUtils.getBluetoothActivatedKey(),
                        this.isBluetoothEnable())
                        .apply();
                String eventAction = this.isBluetoothEnable() ? "on" : "off";
                GOMetricsManager.from(this).sendEvent("permissions", "set_bluetooth", eventAction, null);
                GOMetricsManager.from(this).sendQuantcastEvent("permissions", "set_bluetooth", eventAction, null);
                
            }
            
            // Gender and age range read from a separate secure preference file are pushed to the
            // store after onboarding.
            SharedPreferences facebookSharedPreferences =
                    new SecureSharedPreferences(GOUtils.getFacebookPrefId(), this);
            String user_gender = facebookSharedPreferences.getString("user_gender", "");
            String user_age_range = facebookSharedPreferences.getString("user_age_range", "-");
            
            store.dispatch(new SetGender(user_gender));
            store.dispatch(new SetAgeRange(user_age_range));
            
        }
        
    }
    
    void updateFanJourney(boolean resetMonitoring) {
        // The fan journey runs only when the text for key 600108 parses as true; the text for key
        // 600109 is the default when the user preference was never stored.
        if (Boolean.parseBoolean(GOTextManager.from(this)
                                         .getString(600108))) {
            
            boolean isFanJourneyEnabled = Boolean.parseBoolean(GOTextManager.from(this)
                                                                       .getString(600109));
            boolean journeyIsEnabled = preferences.getBoolean(GOUtils.getJourneyIsEnabledKey(),
                    isFanJourneyEnabled);
            
            if (journeyIsEnabled) {
                // With resetMonitoring, monitoring restarts through resetMonitoringAfterOTA;
                // otherwise the journey starts only when it is not already marked as running.
                if (resetMonitoring) {
                    FanJourneyManager.Companion.from(this).resetMonitoringAfterOTA(this);
                    
                } else {
                    boolean journeyIsRunning = preferences.getBoolean(GOUtils.getJourneyIsRunningKey(),
                            false);
                    
                    if (!journeyIsRunning) {
                        FanJourneyManager.Companion.from(this).startIfDuringFestival(this);
                    }
                }
            }
        }
        
    }
    
    @Override
    public Context getDialogOnboardingContext() {
        return this.getApplicationContext();
    }
    
    @Override
    public AppCompatActivity getDialogOnboardingActivity() {
        return this;
    }
    
    @Override
    public View getInterstitialAdView() {
        return interstitialAdView;
    }
    
    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }
    
    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }
    
    @Override
    public View getSplashscreenView() {
        return splashscreenView;
    }
    
    private int getWindowWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        return size.x;
    }
    
    /**
     * hide the player button and dismiss the player popup if needed
     */
    public void hidePlayerButton() {
        if (this.playerButton != null && this.playerButton.getVisibility() == View.VISIBLE) {
            this.playerButton.setVisibility(View.INVISIBLE);
        }
        hidePlayerPopup();
    }
    
    /**
     * hide the player popup if needed
     */
    public void hidePlayerPopup() {
        if (this.popupHelper.isPopupVisible(R.id.popup_audio_player)) {
            this.popupHelper.hideVisiblePopup();
        }
        
    }
    
    @Override
    public View inflateInterstitialAdView() {
        LayoutInflater inflater = this.getLayoutInflater();
        // Both overlay views are added to the decor view, so they cover the toolbar and the
        // content; a top padding equal to the status bar height keeps their content below the
        // status bar.
        interstitialAdView = inflater.inflate(R.layout.interstitial_ad, getDecorViewGroup(), false);
        interstitialAdView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
        getDecorViewGroup().addView(interstitialAdView);
        return interstitialAdView;
    }
    
    @Override
    public View inflateSplashscreenView() {
        LayoutInflater inflater = this.getLayoutInflater();
        splashscreenView = inflater.inflate(R.layout.go_splashscreen, getDecorViewGroup(), false);
        splashscreenView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
        getDecorViewGroup().addView(splashscreenView);
        return splashscreenView;
    }
    
    public boolean isBluetoothEnable() {
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as disabled.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Menu key events skip the default dispatch and go straight to onKeyDown or onKeyUp
        // according to their action, so onKeyUp sees every menu key release.
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return down ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }
    
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
    
    @Override
    public void onDrawerStateChanged(int newState) {
    }
    
    /**
     * These receivers and listeners are field initializers, created before the constructor body
     * and onCreate run, so they exist when onCreate, onStart and setupStreamingPopup register
     * them.
     */
    private BroadcastReceiver otaReceiver = new OtaStatusReceiver(this);
    
    private final BroadcastReceiver playbackStateReceiver = new AudioStatusReceiver(this);
    
    private final BroadcastReceiver streamingPopupReceiver = new StreamingPopupReceiver(this);
    
    /**
     * Fragment classes, compared by exact class, for which the bottom player is hidden or not
     * refreshed.
     */
    static final Class<?>[] playerExcludedFragments = new Class<?>[]{
            QuizAudioFragment.class, MusicRecommenderResultsFragment.class,
            MusicRecommenderAnalysisFragment.class, MusicRecommenderWelcomeFragment.class
    };
    
    private View.OnClickListener streamingClickListener = new QobuzSponsorClickListener(this);
    private View.OnClickListener hideSponsorClickListener = new HideSponsorClickListener(this);
    
    private BroadcastReceiver deezerReceiver = new ActiveFragmentCheckReceiver(this);
}
