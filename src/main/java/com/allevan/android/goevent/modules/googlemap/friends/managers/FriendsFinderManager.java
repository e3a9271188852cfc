package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderFacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderLocationOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderSharingActivationOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager of the friends finder: location tracking, preferences and friends.
 */
public class FriendsFinderManager implements GoogleApiClient.ConnectionCallbacks, GOFacebook.FacebookUserListener, GOManager {

    // region:Enums

    public enum FacebookFriendsFinderStatus {
        /**
         * Only OPENED_WITH_FRIENDS_PERMISSION satisfies hasUsagePrerequisites(); the other three
         * values all block location monitoring.
         */
        NOT_YET_CONNECTED,
        USER_DISCONNECTED,
        OPENED_WITHOUT_FRIENDS_PERMISSION,
        OPENED_WITH_FRIENDS_PERMISSION
    }

    /**
     * OFF means neither listener's fixes are acted on. FINE takes five high-accuracy fixes every
     * FINE_DELAY_MS while inside a tracked region. COARSE takes balanced-power fixes until the
     * user enters a region.
     */
    private enum TrackingMode {
        OFF,
        COARSE,
        FINE
    }

    // endregion

    // region:Fields

    private static final String LOG_TAG = "FriendsFinderManager";
    /**
     * Five times GD_MINUTE, used as milliseconds by the scheduler between two rounds of fine
     * fixes.
     */
    private static final int FINE_DELAY_MS = 5 * (int) Time.GD_MINUTE;
    private static final int COARSE_FASTEST_INTERVAL_MS = 20 * (int) Time.GD_MINUTE;
    /**
     * Twice the fastest interval, so 40 against 20 GD_MINUTE units. Fused updates may still arrive
     * as often as every 20.
     */
    private static final int COARSE_INTERVAL_MS = 2 * COARSE_FASTEST_INTERVAL_MS;
    /**
     * The Facebook read permission the whole feature depends on. Both the token check and the
     * login requests use this value.
     */
    static String FRIENDS_PERMISSION = "user_friends";

    // user fields
    private SharedPreferences preferences;
    private Context appContext;
    private LocationManager locationManager;
    private LocationProvidersReceiver providersReceiver;

    // facebook session and friends permission status
    FacebookFriendsFinderStatus facebookStatus;

    // list of all subscribers to this manager events
    private List<FriendFinderManagerListener> listeners;

    // client used for fused location updates
    private GoogleApiClient googleApiClient;

    /**
     * Read by onCoarseLocation and onFineLocation to ignore fixes that arrive after the mode has
     * changed.
     */
    private TrackingMode trackingMode = TrackingMode.OFF;

    // fine location data
    private List<Location> recentFineLocations;
    private FineLocationListener fineListener;
    /**
     * Bound to the looper of the thread that first calls from(). Fine location requests are posted
     * here from the scheduler thread, so that thread must have a Looper.
     */
    Handler handler;

    // coarse location data
    private CoarseLocationListener coarseListener;
    private ScheduledExecutorService scheduler;
    /**
     * Null until first read, and reset by flush(). It is rebuilt from the current map list on the
     * next getTrackedRegions().
     */
    private List<CircularRegion> trackedRegions;

    // friends
    private List<Friend> friends;

    // stats
    private int maxFriendsOnMap;

    // singleton
    private static FriendsFinderManager instance;

    // endregion

    private FriendsFinderManager(Context context) {
        this.initialize(context);
    }

    // region:Static Factory method

    public static FriendsFinderManager from(Context context) {
        // The first caller's context is kept as appContext for the life of the process. Later
        // contexts are ignored.
        if (FriendsFinderManager.instance == null) {
            FriendsFinderManager.instance = new FriendsFinderManager(context);
        }

        return FriendsFinderManager.instance;
    }

    // endregion

    // region:GOManager

    @Override
    public void flush(Context context) {
        // Only the regions are dropped, so a changed map list is picked up on the next region
        // check. Friends and tracking state are kept.
        this.trackedRegions = null;
    }

    // endregion

    // region:GOFacebook callbacks

    @Override
    public void onUserConnected(Context context) {
        // observe the facebook session change and update our session status.
        updateFacebookStatus( AccessToken.getCurrentAccessToken() );
    }

    @Override
    public void onUserDisconnected(Context context) {
        // An explicit logout. This differs from NOT_YET_CONNECTED, which onUserNotConnected sets.
        this.facebookStatus = FacebookFriendsFinderStatus.USER_DISCONNECTED;
        notifyFacebookStatusChanged();
    }

    @Override
    public void onUserNotConnected(Context context) {
        this.facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
        notifyFacebookStatusChanged();
    }

    // endregion

    // region:Public interface

    public void onFriendListRecieved(JSONObject result) throws JSONException {
        // The same list object returned by getFriends() is emptied and refilled, so callers
        // holding it see the change.
        this.friends.clear();
        Iterator<String> keys = result.keys();

        // send Analytics event for update
        GOMetricsManager.from(appContext).sendEvent("feature_friends_finder", "update_friends_infos", String.valueOf(result.length()), null);

        int count = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            // A missing or mistyped field throws JSONException out of this method. The list is
            // then left partly filled and listeners are not notified.
            JSONObject friendJSON = result.getJSONObject( key );
            LatLng friendCoordinate = new LatLng(friendJSON.getDouble("latitude"), friendJSON.getDouble("longitude"));
            // Timestamps are read as GMT with second precision and no zone suffix, e.g.
            // "2019-07-01T18:30:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en_US_POSIX"));
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                Date lastTimeUpdate = sdf.parse(friendJSON.getString("last_location_update"));
                Friend friend = new Friend(key, friendJSON.getString("name"), friendJSON.getString("picture"), null, friendCoordinate, lastTimeUpdate, null);
                this.friends.add(friend);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // We limit the number of friends kept from the response
            count++;
            if (count >= 150)
                break;
        }

        notifyFriendsListUpdated();
    }

    public void onFriendListUpdateError(int code) {
        notifyFriendsListUpdateError(code);
    }

    public void addListener(FriendFinderManagerListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(FriendFinderManagerListener listener) {
        this.listeners.remove(listener);
    }

    public void loginFacebook(FragmentActivity activity) {
        // if the facebook session is opened without the friends permission,
        // we ask for the missing permission
        if(facebookStatus == FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION) {
            requestFriendsPermission(activity);
        }

        // else we just want to establish a connection.
        else {
            GOFacebook facebook = GOFacebook.from(this.appContext);
            WeakReference weakRef = new WeakReference(activity);
            // The activity is held only weakly, so the session listener does not keep it alive.
            // Its get() may return null by the time the session opens.
            facebook.execute(activity, new FacebookSessionListener(this, facebook, weakRef));
        }
    }

    /**
     * Only a new maximum is persisted and reported. Equal or lower counts are ignored.
     */
    public void updateMaxFriendOnMap(int count) {
        // we only need to remember the maximum
        if (count > this.maxFriendsOnMap) {
            this.maxFriendsOnMap = count;

            // persist in case of shutdown
            this.preferences.edit().putInt( GOUtils.getFriendsFinderMaxFiendsOnMapKey(), count ).apply();

            // report it as a user property
            GOMetricsManager.from(appContext).setUserProperty("max_friends_visible", String.valueOf(count));
        }
    }

    /**
     * Fine monitoring starts only if all three hold: a map has the friend finder, the date is in
     * the active period, and hasUsagePrerequisites() is met.
     */
    public void startMonitoringLocationIfNeeded() {
        if (
                GOMapManager.from(appContext).hasMapWithFriendFinder() &&
                isFriendFinderInActivePeriod() &&
                this.hasUsagePrerequisites()
            )
            startFineMonitoring();
    }

    /**
     * A null argument throws NullPointerException when unboxed by putBoolean.
     */
    public void setPositionSharing(Boolean isToBeEnabled) {

        // persist position sharing preference
        this.preferences.edit().putBoolean( GOUtils.getFriendsFinderSharingActivated(), isToBeEnabled).apply();

        // update accordingly
        if (!isToBeEnabled){
            Log.d(LOG_TAG, "position sharing disabled");
            this.deleteUserLocation();
            if (this.trackingMode == TrackingMode.COARSE) {
                this.stopLocationUpdates();
            }
            this.trackingMode = TrackingMode.OFF;
        } else if(
                        GOMapManager.from(appContext).hasMapWithFriendFinder() &&
                        isFriendFinderInActivePeriod() &&
                        this.hasUsagePrerequisites()
                ){
            // The friend list is refreshed first. startMonitoringLocationIfNeeded then checks the
            // same three conditions again.
            this.getFriendsList();
            this.startMonitoringLocationIfNeeded();
        }
    }

    public void postUserLocation(Location location) {
        Intent requestPostLocation = new Intent(appContext, FriendsFinderService.class);
        requestPostLocation.putExtra("ff_request_user_latitude", location.getLatitude());
        requestPostLocation.putExtra("ff_request_user_longitude", location.getLongitude());
        // Request types sent to FriendsFinderService here: 0 fetches friends, 1 posts the user
        // position, 2 deletes it.
        requestPostLocation.putExtra(FriendsFinderService.EXTRA_REQUEST_TYPE, FriendsFinderService.REQUEST_POST_LOCATION);
        appContext.startService(requestPostLocation);
    }

    public void deleteUserLocation() {
        Intent requestDeleteLocation = new Intent(appContext, FriendsFinderService.class);
        requestDeleteLocation.putExtra(FriendsFinderService.EXTRA_REQUEST_TYPE, FriendsFinderService.REQUEST_DELETE_LOCATION);
        appContext.startService(requestDeleteLocation);
        Log.d(LOG_TAG, "deleting user location");
    }

    public void getFriendsList() {
        // Outside the active period no fetch is sent, and the current list is left as it is.
        if (isFriendFinderInActivePeriod()) {
            Intent requestFriends = new Intent(appContext, FriendsFinderService.class);
            requestFriends.putExtra(FriendsFinderService.EXTRA_REQUEST_TYPE, FriendsFinderService.REQUEST_FRIENDS);
            appContext.startService(requestFriends);
        }
    }

    // endregion

    // region:Getters

    public List<Friend> getFriends() {
        return this.friends;
    }

    public FacebookFriendsFinderStatus getFacebookFriendsFinderStatus() {
        return facebookStatus;
    }

    public Boolean isLocationPermissionGranted(){
        return ContextCompat.checkSelfPermission(this.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public Boolean isLocationProvidersEnabled(){
        // Both GPS and network providers must be on; one alone counts as disabled.
        return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Boolean isLocationProvidersEnabledAndPermissionGranted() {
        return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && isLocationPermissionGranted();
    }

    public Boolean isFriendSharingActivated(){
        return this.preferences.getBoolean(GOUtils.getFriendsFinderSharingActivated(), false);
    }

    public Boolean isFriendFinderInActivePeriod() {
        GOConfigManager configManager = GOConfigManager.from(appContext);

        // the friend finder dates take precedence over the general current period.
        Date startDate = GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("friendfinder_date_start"));
        Date endDate = GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("friendfinder_date_end"));

        // The friend-finder start and end dates decide first. Only when they yield Unknown does
        // the event's general period apply.
        Constants.GOSchedulePeriod currentPeriod = configManager.getGenericCurrentPeriod(startDate, endDate, 0, 0);
        if (currentPeriod != Constants.GOSchedulePeriod.Unknown) {
            return (currentPeriod == Constants.GOSchedulePeriod.During);
        } else {
            currentPeriod = configManager.getCurrentPeriod();
            return (currentPeriod == Constants.GOSchedulePeriod.During);
        }
    }

    // circular regions of the maps with the friend finder activated, built lazily.
    public List<CircularRegion> getTrackedRegions() {
        if (trackedRegions == null) {
            trackedRegions = new ArrayList<>();
            for (Map map : GOMapManager.from(appContext).getMapsList()) {

                // only the requested maps ask for the location
                if (map.isFriendFinderActivated()) {
                    CircularRegion region = new CircularRegion(map.getCenterLatitude(), map.getCenterLongitude(), map.getCenterRadius());
                    this.trackedRegions.add(region);
                }
            }
        }

        return this.trackedRegions;
    }

    /**
     * All three are needed: friends permission granted, both providers on with fine location
     * permission, and sharing switched on by the user.
     */
    public boolean hasUsagePrerequisites() {
        return (
                this.facebookStatus == FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION &&
                this.isLocationProvidersEnabledAndPermissionGranted() &&
                this.isFriendSharingActivated()
        );
    }

    // endregion

    // region:ConnectionCallbacks

    // called when googleApiClient is ready and that we can start catching location updates.
    @Override
    public void onConnected(Bundle connectionHint) {
        this.startMonitoringLocationIfNeeded();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(LOG_TAG, "Connection to google api suspended");
    }


    // endregion

    // region:OnBoarding internal manager
    public static class OnBoardingManager {

        // Returns the persisted onboarding stage, or computes and persists the first one needed.
        static public Stage currentStage(Context context) {
            // Onboarding state lives in the same "goevent" secure preferences the manager uses.
            SharedPreferences prefs = new SecureSharedPreferences("goevent", context);

            // read the persisted stage
            int stageId = prefs.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0);

            // null when no stage was persisted yet
            Stage nextStage = Stage.stageForId(stageId);

            FriendsFinderManager manager = FriendsFinderManager.from(context);

            // The first missing prerequisite wins, in this order: location, then Facebook, then
            // sharing. The chosen stage is persisted, so later calls return it without rechecking.
            if (nextStage == null) {

                // if we don't have the location prerequisite, and the user has never refused the onBoarding step, ask for it.
                if (!manager.isLocationProvidersEnabledAndPermissionGranted() && !prefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false)) {

                    // the next stage is the location request.
                    prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id).apply();
                    nextStage = Stage.LOCATION_ACTIVATION;
                }

                // if the facebook's prerequisites are not ok, ask the user to open a session
                else if (manager.getFacebookFriendsFinderStatus() != FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {

                    // the next stage is the facebook request.
                    prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).apply();
                    nextStage = Stage.FACEBOOK_LOGIN;
                }

                // otherwise ask the user for the sharing activation
                else {

                    // the next stage is the onboarding step for sharing activation.
                    prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.SHARING_ACTIVATION.id).apply();
                    nextStage = Stage.SHARING_ACTIVATION;
                }
            }
            return nextStage;
        }

        // moves the onBoarding to the stage after the persisted one
        static public Stage nextOnBoardingStage(Context context) {
            SharedPreferences prefs = new SecureSharedPreferences("goevent", context);

            // find current stage to know what we should do.
            int stageId = prefs.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0);
            // Null when no stage was persisted. Switching on null in computeNextStage throws
            // NullPointerException, so currentStage() must have run first.
            Stage currentStage = Stage.stageForId(stageId);

            // lets see what should be the next Stage
            Stage nextStage = OnBoardingManager.computeNextStage(currentStage, context);

            // lets store that.
            prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), nextStage.id).apply();

            return nextStage;
        }

        static public void complete(Context context) {
            SharedPreferences prefs = new SecureSharedPreferences("goevent", context);
            prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).apply();
        }

        // compute next stage
        private static Stage computeNextStage(Stage currentStage, Context context) {

            SharedPreferences prefs = new SecureSharedPreferences("goevent", context);

            switch (currentStage) {

                case LOCATION_ACTIVATION:
                    // location is completed, next step is ask for fb permissions
                    prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).apply();
                    return Stage.FACEBOOK_LOGIN;

                case FACEBOOK_LOGIN:
                    // fb permission is completed, next step is ask for sharing activation
                    prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.SHARING_ACTIVATION.id).apply();
                    return Stage.SHARING_ACTIVATION;

                case SHARING_ACTIVATION:
                default:
                    // we are at end, nothing to do
                    prefs.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).apply();
                    return Stage.COMPLETED;
            }
        }

        public enum Stage {

            // There should be no more prerequisites to start the manager
            COMPLETED (1),

            // The user is asked to activate the location request prerequisite
            LOCATION_ACTIVATION (2),

            // The user is asked for the friends permission
            FACEBOOK_LOGIN (3),

            // The user is asked for its friendFinderSharingActivated activation
            SHARING_ACTIVATION (4);


            public final int id;
            Stage(int id) {
                this.id = id;
            }

            public static Stage stageForId(int id) {
                switch (id) {
                    case 1:
                        return COMPLETED;

                    case 2:
                        return LOCATION_ACTIVATION;

                    case 3:
                        return FACEBOOK_LOGIN;

                    case 4:
                        return SHARING_ACTIVATION;

                    default:
                        return null;
                }
            }

            /**
             * COMPLETED yields no fragment. A null stage throws NullPointerException in the
             * switch.
             */
            public static OnboardingStepFragment getFragmentForStage(Stage stage) {
                switch (stage) {
                    case LOCATION_ACTIVATION:
                        return new FriendsFinderLocationOnboardingStepFragment(null);

                    case FACEBOOK_LOGIN:
                        return new FriendsFinderFacebookOnboardingStepFragment();

                    case SHARING_ACTIVATION:
                        return new FriendsFinderSharingActivationOnboardingStepFragment();

                    case COMPLETED:
                        // nothing to show, we have no view

                    default:
                        return null;
                }

            }
        }
    }

    // endregion:OnBoarding internal manager

    // region:Private methods

    // region:Coarse Location
    private void onCoarseLocation(Location location) {
        // we check when the location arrives if it is the right time.
        if (this.trackingMode == TrackingMode.COARSE){
            if (!this.isFriendFinderInActivePeriod()){
                Log.d(LOG_TAG, "outside dates, stop monitoring coarse location");
                stopLocationUpdates();
                this.trackingMode = TrackingMode.OFF;
            } else {

                // inside a tracked region, we switch to fine monitoring
                if (isInTrackedRegion(location)) {
                    Log.d(LOG_TAG, "coarse location arrived in a tracked region");
                    // Coarse updates are removed before fine monitoring starts, so only one
                    // listener feeds the manager. The coarse fix is posted right away rather than
                    // waiting for the first fine round.
                    stopLocationUpdates();

                    this.startFineMonitoring();
                    postUserLocation(location);
                } else {
                    // Outside every region the user's position is not posted, but the friend list
                    // is still refreshed on each coarse fix.
                    getFriendsList();
                    Log.d(LOG_TAG, "coarse location still outside tracked regions");
                }
            }
        }
    }

    private void requestCoarseLocationUpdates(){
        this.trackingMode = TrackingMode.COARSE;
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(COARSE_INTERVAL_MS);
        mLocationRequest.setFastestInterval(COARSE_FASTEST_INTERVAL_MS);
        // Only a move of 50 m or more from the last fix triggers an update.
        mLocationRequest.setSmallestDisplacement(50);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, mLocationRequest, this.coarseListener);
    }

    private void stopLocationUpdates(){
        this.trackingMode = TrackingMode.OFF;
        // Only the coarse listener is removed here. Fine updates are removed where fine rounds
        // end.
        LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, this.coarseListener);
    }
    // endregion

    //region:Fine location
    // starts the scheduler that will generate tasks.
    private void startFineMonitoring() {
        // Already in its rounds (map opened again, client reconnected): keep the running scheduler.
        if (this.trackingMode == TrackingMode.FINE && this.scheduler != null && !this.scheduler.isShutdown()) {
            return;
        }
        this.trackingMode = TrackingMode.FINE;
        Log.d(LOG_TAG, "startMonitorFineLocation");

        // create our manager; an earlier one (rounds ended or sharing switched off) is stopped
        if (this.scheduler != null) {
            this.scheduler.shutdownNow();
        }
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduleFineLocationTask();
    }

    // the scheduler's task enqueue
    private void scheduleFineLocationTask(){
        this.scheduler.schedule(new FineLocationScheduler(this), FINE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void onFineLocation(Location location) {

        if (this.trackingMode == TrackingMode.FINE) {
            // requestFineLocationUpdates clears this list and asks for exactly five fixes, so the
            // size reaches five once per round.
            this.recentFineLocations.add(location);
            // once five locations are collected, we take the first one after sorting.
            if (this.recentFineLocations.size() == 5) {
                // FineLocationComparator decides which fix counts as best; the first after sorting
                // is used.
                Collections.sort(this.recentFineLocations, new FineLocationComparator(this));
                Location bestLocation = this.recentFineLocations.get(0);

                // check if the current time has exceeded the time range
                if (!isFriendFinderInActivePeriod()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, this.fineListener);
                    this.trackingMode = TrackingMode.OFF;
                    this.scheduler.shutdown();
                    Log.d(LOG_TAG, "outside dates, stop monitoring fine location");
                } else {

                    // We check if we are inside, then post the user's position
                    if (isInTrackedRegion(bestLocation)) {
                        Log.d(LOG_TAG, "inside region, posting location");
                        postUserLocation(bestLocation);
                        // The next round is scheduled only after a post from inside a region.
                        // Leaving a region or the active period ends the fine rounds.
                        scheduleFineLocationTask();
                    }

                    // if we are outside of the tracked regions, we switch back to coarse location.
                    else {
                        Log.d(LOG_TAG, "outside region, switching to coarse location");
                        LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, this.fineListener);
                        requestCoarseLocationUpdates();
                        // After leaving every region the server copy of the position is deleted,
                        // so friends no longer see it.
                        deleteUserLocation();
                    }
                }
            }
        }
    }

    void requestFineLocationUpdates(){
        Log.d(LOG_TAG, "updateFineLocations");
        this.recentFineLocations.clear();
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setNumUpdates(5);
        // An interval of 0 asks for the five fixes as fast as the provider can deliver them.
        mLocationRequest.setInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, mLocationRequest, this.fineListener);
    }

    // endregion

    private void initialize(Context context) {
        // The manager's handler thread, onto which fine location requests are posted from the
        // scheduler thread.
        this.handler = new Handler(Looper.myLooper());
        this.recentFineLocations = new ArrayList<>( 5 );
        this.listeners = new ArrayList<>();
        this.coarseListener = new CoarseLocationListener();
        this.fineListener = new FineLocationListener();
        this.friends = new ArrayList<>();
        this.preferences = new SecureSharedPreferences("goevent", context);

        // start location api handling.
        this.connectLocationApi(context);
        // The location API was already connected with the same context. Its onConnected callback
        // reads appContext through startMonitoringLocationIfNeeded.
        this.appContext = context;
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.providersReceiver = new LocationProvidersReceiver();
        // Provider changes are forwarded to listeners as onLocationProviderChanged, with no change
        // to tracking here.
        context.registerReceiver(this.providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // listen to facebook session's change
        GOFacebook.from(context).registerUserListener(context, this);

        // in case of shutdown, retrieve the max amount of friends known simultaneously
        this.maxFriendsOnMap = preferences.getInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), 0);
    }

    private synchronized void connectLocationApi(Context context){
        this.googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous. Monitoring starts from onConnected, not here.
        this.googleApiClient.connect();
    }

    // returns if the point is inside the tracked region or not.
    private boolean isInTrackedRegion(Location location){
        for (CircularRegion region : getTrackedRegions()){
            if (region.containsLocation(location))
                return true;
        }
        return false;
    }

    // updates the status from the permissions granted to the access token
    void updateFacebookStatus(AccessToken currentAccessToken){
        // A null token also yields OPENED_WITHOUT_FRIENDS_PERMISSION, not NOT_YET_CONNECTED.
        if (currentAccessToken != null && currentAccessToken.getPermissions().contains(FRIENDS_PERMISSION)) {
            this.facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
        } else {
            this.facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
        }
        notifyFacebookStatusChanged();
    }

    // simplify interface call
    private void requestFriendsPermission(FragmentActivity activity){
        // Any login failure is only logged, and facebookStatus stays unchanged.
        try{
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(FRIENDS_PERMISSION));
        }
        catch(Exception e){
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }
    }



    // endregion

    // region:Notification methods

    private void notifyFriendsListUpdated() {
        for (FriendFinderManagerListener listener : this.listeners) {
            listener.onFriendsListUpdated(this.friends);
        }
    }

    void notifyFacebookStatusChanged() {
        for (FriendFinderManagerListener listener : listeners) {
            listener.onFacebookUserFriendPermissionChanged(this.facebookStatus);
        }
    }

    private void notifyFriendsListUpdateError(int code) {
        for (FriendFinderManagerListener listener : this.listeners) {
            listener.onFriendsListUpdateError(code);
        }
    }

    // endregion

    // region:Inner Classes
    // handles the google api's location
    public class CoarseLocationListener implements LocationListener {
       @Override
       public void onLocationChanged(Location newLocation) {
              // Routed through the singleton, which is this same instance.
              FriendsFinderManager.from(appContext).onCoarseLocation(newLocation);
        }
    }

    public class FineLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location newLocation) {
            FriendsFinderManager.from(appContext).onFineLocation(newLocation);
        }
    }

    // broadcastreceiver used to monitor the location providers
    private class LocationProvidersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if(action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                for (FriendFinderManagerListener listener : listeners) {
                    listener.onLocationProviderChanged();
                }
            }
        }
    }

    public static class CircularRegion {
        public LatLng center;
        public float radiusMeters;

        public CircularRegion(double latitude, double longitude, float radiusMeters) {
            this.center = new LatLng(latitude, longitude);
            this.radiusMeters = radiusMeters;
        }

        // returns if the point belongs to the tracked region
        public boolean containsLocation(Location location){
            float[] distance = new float[1];
            android.location.Location.distanceBetween(this.center.latitude, this.center.longitude, location.getLatitude(), location.getLongitude(), distance);
            // Strictly less than, so a point exactly on the radius is outside. distanceBetween
            // writes the distance in meters into distance[0].
            return distance[0] < this.radiusMeters;
        }
    }

    // the events this manager fires to its listeners.
    public interface FriendFinderManagerListener {

        /**
         * The friend finder was fed with a friend list returned by the endpoint
         * @param friendList the received friends
         */
        void onFriendsListUpdated(List<Friend> friendList);

        /**
         * Friend list update has reached an error
         * @param errorCode The status code if any.
         */
        void onFriendsListUpdateError(int errorCode);

        /**
         * Friend finder manager has modified facebook connection status.
         */
        void onFacebookUserFriendPermissionChanged(FacebookFriendsFinderStatus status);

        /**
         * Location provider has changed.
         */
        void onLocationProviderChanged();
    }

    // endregion
}
