package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.provider.UserDataContract.FavoriteActions;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.allevan.android.goevent.modules.base.favorites.FriendsFavoritesService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GOAccountManager is utilized to retrieve the user's gcaccount details and favourite contents.
 * It also facilitates the association between the user's facebook credentials.
 */
public class GOAccountManager implements GOManager {

    /**
     * Enables the listener to be informed of certain account transitions
     *
     */
    public interface AccountManagerListener {

        /**
         * Called from setUserProjectId after the new upid is saved.
         */
        void onUserLoggedIn(int upid);
        /**
         * Called from friendsFavoritesUpdated after the favorite manager has received the data.
         */
        void onFriendsFavoritesUpdated();

    }

    /**
     * Created lazily by from. It holds only the application context, so it never keeps an activity
     * alive.
     */
    private static GOAccountManager instance;

    private static final String[] ID_PROJECTION = new String[] {
            "_id"
    };

    // A projection of the favorite actions already sent to the server
    private static final String[] FAVORITE_PROJECTION = new String[] {
            "object_id",
            "type",
            "timestamp",
            "added",
            "must_sync"
    };

    // A projection of the user favorites
    private static final String[] SYNC_PROJECTION = new String[] {
            "object_id",
            "type"
    };

    // The time delay in milliseconds between every synchronisation with the server
    private static final long SYNC_INTERVAL = 10L * Time.GD_MINUTE;

    // The time delay in milliseconds between every friends loading with the server
    private static final long FRIENDS_SYNC_INTERVAL = 5L * Time.GD_MINUTE;

    /**
     * Keys in userPrefs; onFacebookLoggedOff clears them along with everything else there.
     */
    private static final String KEY_UPID = "upid";

    private static final String KEY_SYNC_TIME = "sync_time";

    /**
     * @param context
     * @return The singleton instance of GOAccountManager
     */
    public static GOAccountManager from(Context context) {
        if (instance == null) {
            instance = new GOAccountManager(context);
        }

        return instance;
    }

    /**
     * A list of favorite action to be performed
     */
    private ArrayList<ContentValues> pendingValues = new ArrayList<ContentValues>();

    private Context context;

    /**
     * Set when the sync service is started and cleared by unlockFavoritesAfterSync. While set, new
     * favorite actions wait in pendingValues.
     */
    private boolean syncLocked = false;

    /**
     * Blocks a second friends favorites request until friendsFavoritesUpdated or
     * friendsFavoritesUpdateFailed resets it.
     */
    private boolean friendsFavoritesLoading = false;

    /**
     * Applies local lock on the favorites
     */
    private synchronized void lockFavoritesSync() {
        syncLocked = true;
    }

    /**
     * Any favorites that are awaiting to be passed into the content provider are done so here
     */
    private void flushPendingFavorites() {
        // Use the pending favorite list to save favorites
        if (!pendingValues.isEmpty()) {
            // Every caller holds this object's lock, so onFavoriteChange cannot add to the list
            // during the flush.
            context.getContentResolver().bulkInsert(FavoriteActions.CONTENT_URI, pendingValues.toArray(new ContentValues[pendingValues.size()]));
            pendingValues.clear();

            // The flushed rows carry must_sync = 1, so another sync is still needed.
            favoriteActionsPending = true;
        }
    }

    /**
     * Encodes the user credentials in the Base64 format.
     * This is an auxiliary method to setFacebookUserId.
     *
     * @param userId
     * @param accessToken
     * @return String - encodedCredentials
     */
    private static String encodeCredentials(String userId, String accessToken) {
        // For example, user id 42 and token abc give
        // {"user_id":"42","access_token":"abc","app_id":...} before encoding.
        String formatted = String.format(Locale.US, "{\"user_id\":\"%s\",\"access_token\":\"%s\",\"app_id\":\"%s\"}", userId, accessToken, "YOUR_FACEBOOK_APP_ID");

        try {
            // DEFAULT wraps long output and ends it with a newline.
            formatted = Base64.encodeToString(formatted.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so in practice null is not stored here.
            formatted = null;
        }

        return formatted;
    }

    private List<AccountManagerListener> listeners;

    private SharedPreferences userPrefs;

    private SharedPreferences favoritesPrefs;

    private boolean favoriteActionsPending;

    private boolean sendShareFavorites;

    /**
     * Creates and initializes an instance of GOAccountManager
     *
     * @param context
     */
    private GOAccountManager(Context context) {
        this.context = context.getApplicationContext();
        this.userPrefs = new SecureSharedPreferences(GOUtils.getGcUser(), this.context);
        this.favoritesPrefs = new SecureSharedPreferences(GOUtils.getFiendsFavoritePrefsKey(), this.context);

        // Only checks whether any unsynced row exists. If the query returns null, the flag stays
        // false.
        Cursor cursor = this.context.getContentResolver().query(FavoriteActions.CONTENT_URI, ID_PROJECTION, "must_sync = 1 ", null, null);
        if (cursor != null) {
            // If true, there are favorites to be sync
            favoriteActionsPending = cursor.moveToFirst();
            cursor.close();
        }

        this.listeners = new ArrayList<AccountManagerListener>();
    }

    /**
     * Utility method to build the server request from the favorites
     *
     * @return String - json of favorite
     */
    public String computeFavoriteActionsJSON() {
        JSONArray actions = new JSONArray();
        Cursor cursor = context.getContentResolver().query(FavoriteActions.CONTENT_URI, FAVORITE_PROJECTION, "must_sync = 1 ", null, null);
        // No unsynced rows means nothing is pending, so the flag is cleared.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            // Everything must have been sync so no pending actions anymore
            favoriteActionsPending = false;
        } else {
            final long localTime = System.currentTimeMillis();

            do {
                try {
                    JSONObject action = new JSONObject();
                    // Columns are read by index in FAVORITE_PROJECTION order; must_sync is not
                    // sent.
                    action.put("object_id", cursor.getInt(0));
                    action.put("object_type", cursor.getInt(1));
                    // Age in whole seconds. An action stamped 90,500 ms before now gives 90.
                    action.put("delta", (localTime - cursor.getLong(2)) / 1000);
                    action.put("is_favorite", cursor.getInt(3));
                    actions.put(action);
                } catch (Exception e) {
                    // Ignore that action
                    Log.e("GCAccountManager", "exception computing fav actions JSON", e);
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        // Returns null rather than an empty array, also when every row failed.
        return (actions.length() > 0) ? actions.toString() : null;
    }

    /**
     * Saves the favorite sharing setting and forces an update
     *
     * @param shareEnabled true if user want to share his favorites
     * @param showFriendsFavoritesToUser true if friends favorites should be displayed
     */
    public void enableFavoriteSharing(Boolean shareEnabled, Boolean showFriendsFavoritesToUser) {
        setFavoriteSharingEnable(shareEnabled);
        // Resets the friends favorites sync time
        userPrefs.edit().putLong("friends_favs_sync_time", 0).apply();
        // Forces a sync and asks the service to send the share setting. showFriendsFavoritesToUser
        // is unboxed here, so it must not be null.
        update(true, showFriendsFavoritesToUser, true);

        // A null setting clears the stored value and sends no metrics event.
        if (shareEnabled != null) {
            GOMetricsManager.from(context).sendEvent("favorites", "share", shareEnabled.booleanValue() ? "on" : "off", null);
        }
    }

    /**
     * Called if a friends favorites update fails
     */
    public void friendsFavoritesUpdateFailed() {
        friendsFavoritesLoading = false;
    }

    /**
     * Called once the friends favorites are received
     *
     * @param friendsFavoritesJson
     */
    public void friendsFavoritesUpdated(String friendsFavoritesJson) {
        friendsFavoritesLoading = false;

        GOFavoriteManager.from(context).friendsFavoritesReceived(friendsFavoritesJson);

        for (AccountManagerListener listener : listeners) {
            listener.onFriendsFavoritesUpdated();
        }
    }

    /**
     * @return The current user's json object
     */
    public String getGCUserJSON() {
        return userPrefs.getString("user_json", "");
    }

    /**
     * @return The user project id
     */
    public int getUserProjectId() {
        // Returns -1 when no upid is stored, for example after onFacebookLoggedOff.
        return userPrefs.getInt(KEY_UPID, -1);
    }

    /**
     * @return True if there are pending data to be synched with the server, False otherwise.
     */
    public boolean hasFavoriteActionsToSync() {
        return favoriteActionsPending;
    }

    /**
     * @return true if the favorite sharing feature is activated in the config
     */
    public boolean isFavoriteSharingActivated() {
        return GOConfigManager.from(context).getBoolean("feature_fav_share");
    }

    /**
     * @return user settings for sharing his favorites
     */
    public Boolean isFavoriteSharingEnabled() {
        final String favoritesSharing = favoritesPrefs.getString(GOUtils.getShareFavoritesKey(), "1");
        // A missing or empty setting counts as enabled, and any value other than "1" counts as
        // disabled. Never returns null.
        return TextUtils.isEmpty(favoritesSharing) || favoritesSharing.equals("1");
    }

    /**
     * Handles almost everything that need to be done when a logout
     * of Facebook occured
     */
    public void onFacebookLoggedOff() {
        // Clearing userPrefs also drops the upid and both sync times, so the next update syncs at
        // once. Every stored action is then marked to be resent.
        userPrefs.edit().clear().apply();
        setAllFavoriteActionsMustSyncTo(true);
    }

    /**
     * Called when a new favorite/unfavorite ocurrs.
     * Adds the pending favorite to the ContentProvider awaiting for synchronisation with gcaccount.
     *
     * @param objectId object ID of the selected item
     * @param type Favorite type of module to which object belongs
     * @param isFavorite true if the object was favorited, otherwise false
     */
    public synchronized void onFavoriteChange(int objectId, int type, boolean isFavorite) {
        ContentValues values = new ContentValues();

        values.put("object_id", objectId);
        values.put("type", type);
        values.put("timestamp", System.currentTimeMillis());
        values.put("must_sync", 1);
        values.put("added", isFavorite ? 1 : 0);

        // If there is a current sync in progress hold onto the data
        // until the synched data has had time to be merged into the data provider
        if (syncLocked) {
            // During a sync the server answer deletes and rewrites the whole table, so a direct
            // insert could be lost. Queued values are written after that rewrite.
            queueFavoriteAction(values);
        } else {
            // There is no sync in progress so synch is required
            favoriteActionsPending = true;
            insertFavoriteAction(values);
        }
    }

    /**
     * Once the favorite merging job is complete this method is informed
     *
     * @param response The successful response data
     * @param localTime The local time.
     */
    public void onGCAccountServerFavoritesAnswer(String response, long localTime) throws JSONException {
        // A malformed response throws here, before the table is touched.
        JSONArray json = new JSONArray(response);

        final long t = System.currentTimeMillis();

        int length = json.length();
        ArrayList<ContentValues> values = new ArrayList<ContentValues>(length);

        for (int i = 0; i < length; i++) {
            JSONObject obj = json.getJSONObject(i);

            // Check that all fields are not null
            if (!obj.has("object_type") || !obj.has("object_id") || !obj.has("timestamp")) {
                // Entries missing a key are skipped. A present value that is not a number throws.
                continue;
            }

            // the server returns time in seconds
            long timestamp = t - (localTime - obj.getLong("timestamp") * 1000);

            ContentValues v = new ContentValues();

            v.put("object_id", obj.getInt("object_id"));
            v.put("type", obj.getInt("object_type"));
            v.put("timestamp", timestamp);
            // Rows from the server count as synced favorites.
            v.put("must_sync", 0);
            v.put("added", 1);

            values.add(v);
        }

        // Clean up the database
        context.getContentResolver().delete(FavoriteActions.CONTENT_URI, null, null);

        // Insert the set of favorites received from the server
        context.getContentResolver().bulkInsert(FavoriteActions.CONTENT_URI, values.toArray(new ContentValues[values.size()]));

        // The flag is cleared before the flush because the flush sets it again when actions were
        // queued. The lock keeps onFavoriteChange from queueing between the flush and the commit.
        synchronized (this) {
            favoriteActionsPending = false;

            flushPendingFavorites();
            // Reads every row with added = 1, including the just-flushed unsynced ones.
            commitSyncedFavorites();
            saveSyncTime(System.currentTimeMillis());
        }

        // The value comes from the most recent update call.
        if (sendShareFavorites) {
            updateFriendsFavorites(true);
        }
    }

    /**
     * Registers a listener to the current account manager
     *
     * @param listener
     */
    public void registerListener(AccountManagerListener listener) {
        // Duplicates are kept, so registering twice gives two callbacks. Unregistering removes
        // only one.
        listeners.add(listener);
    }

    /**
     * Marks all favorite actions as needing a sync or not
     */
    public synchronized void setAllFavoriteActionsMustSyncTo(boolean mustSync) {
        ContentValues values = new ContentValues(1);
        values.put("must_sync", mustSync == true ? 1 : 0);
        context.getContentResolver().update(FavoriteActions.CONTENT_URI, values, null, null);
        // The flag mirrors the value just written to every row.
        this.favoriteActionsPending = mustSync;
    }

    /**
     * Saves the requested gcuser details in the shared preferences through crypted access
     *
     * @param facebookUserId As known by facebook
     * @param facebookToken The access token provided through facebook who is used in association with the user
     */
    public void setFacebookUserId(String facebookUserId, String facebookToken) {
        String json = encodeCredentials(facebookUserId, facebookToken);


        SharedPreferences.Editor editor = userPrefs.edit();

        editor.putString("user_json", json);

        editor.apply();
    }

    /**
     * Saves the favorite sharing setting, or clears it when null
     */
    public void setFavoriteSharingEnable(Boolean isLogged) {
        if (isLogged == null) {
            favoritesPrefs.edit().putString(GOUtils.getShareFavoritesKey(), null).apply();
        } else {
            favoritesPrefs.edit().putString(GOUtils.getShareFavoritesKey(), isLogged ? "1" : "0").apply();
        }
    }

    /**
     * Saves the GC User's upid value in the shared preferences for later use when interacting with the modules
     *
     * @param upid The user's project id
     */
    public void setUserProjectId(int upid) {
        userPrefs.edit().putInt(KEY_UPID, upid).apply();

        // Listeners run on the calling thread, after the write has been queued.
        for (AccountManagerListener listener : listeners) {
            listener.onUserLoggedIn(upid);
        }
    }

    /**
     * Unregisters a listener from the current account manager
     *
     * @param listener
     */
    public void unRegisterListener(AccountManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlocks the favorites once a sync is done.
     *
     * Once called, any pending values that are waiting to be inserted into the content provider are done so.
     */
    public synchronized void unlockFavoritesAfterSync() {
        // Flushes before unlocking so that queued actions reach the table before new ones are
        // inserted directly.
        flushPendingFavorites();

        syncLocked = false;
    }

    /**
     * Maintenance method, calls load only if is it the correct time
     */
    public void update() {
        update(false);
    }

    /**
     * Triggers the loading of friends favorites
     *
     * @param force
     */
    public void updateFriendsFavorites(boolean force) {
        if (!friendsFavoritesLoading) {
            // Without force, requests at most once per 5 minutes.
            if (force || System.currentTimeMillis() - userPrefs.getLong("friends_favs_sync_time", 0) > FRIENDS_SYNC_INTERVAL) {
                // The flag and the time are set before starting the service, so repeated calls do
                // nothing until the service reports back through friendsFavoritesUpdated or
                // friendsFavoritesUpdateFailed.
                friendsFavoritesLoading = true;
                userPrefs.edit().putLong("friends_favs_sync_time", System.currentTimeMillis()).apply();

                Intent intent = new Intent(context, FriendsFavoritesService.class);
                context.startService(intent);
            }
        }
    }

    /**
     * Updates without requesting friends favorites after the server answer.
     * @param force Force sending the request, even if it's sent too often.
     */
    public void update(boolean force) {
        update(force, false);
    }

    /**
     * Allows external calls to control sending friendsFavorites
     * @param force True if we want to force the sync with server
     * @param sendShareFavorites  whether the user has enabled sharing his fav to friends
     */
    public void update(boolean force, boolean sendShareFavorites) {
        update(force, sendShareFavorites, false);
    }

    /**
     * Saves the pending favorite onto the contentprovider
     */
    private void insertFavoriteAction(ContentValues values) {
        context.getContentResolver().insert(FavoriteActions.CONTENT_URI, values);
    }

    /**
     * Used to temporarily cache new favorites until
     * sync can be carried out.
     *
     * @param values The new favorite values
     */
    private void queueFavoriteAction(ContentValues values) {
        pendingValues.add(values);
    }

    /**
     * Synchronizes favorites into the local favourite list
     */
    private void commitSyncedFavorites() {
        GOFavoriteManager.Editor editor = GOFavoriteManager.from(context).edit();

        // Remove all favorites marked for synch
        editor.removeAllFavoritesForSync();

        // Add all current favorites marked as synched
        Cursor cursor = context.getContentResolver().query(FavoriteActions.CONTENT_URI, SYNC_PROJECTION, "added = 1", null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    editor.addSynchedBaseObject(cursor.getInt(1), cursor.getInt(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Commit synched favorites
        editor.commit();
    }

    /**
     * @see GOAccountManager#update(boolean)
     *
     * @param force Force sending the request
     * @param sendShareFavorites True to request friends favorites after the server answer
     * @param postTreatmentOfShareActivated Passed to the sync service as the send share favorites flag
     */
    public void update(boolean force, boolean sendShareFavorites, boolean postTreatmentOfShareActivated) {
        // Read by onGCAccountServerFavoritesAnswer to decide whether to request friends favorites.
        this.sendShareFavorites = sendShareFavorites;

        startFavoritesSyncIfNeeded(force, postTreatmentOfShareActivated);
        // This call is never forced, so friends favorites load only once the interval has passed.
        updateFriendsFavorites(false);
    }

    /**
     * Saves the time when favorites were last synched with the server
     *
     * @param timestamp The current system time
     */
    private void saveSyncTime(long timestamp) {
        userPrefs.edit().putLong(KEY_SYNC_TIME, timestamp).apply();
    }

    /**
     * Starts the favorites sync service if necessary
     *
     * @param force Force sending request
     * @param postTreatmentOfShareActivated Passed to the sync service as the send share favorites flag
     */
    private void startFavoritesSyncIfNeeded(boolean force, boolean postTreatmentOfShareActivated) {
        // Only sync once the manager is not locked to do so
        if (GOConfigManager.from(context).getBoolean("feature_fav_sync") && !syncLocked && (force || hasFavoriteActionsToSync() || (System.currentTimeMillis() - userPrefs.getLong(KEY_SYNC_TIME, 0) > SYNC_INTERVAL))) {
            // Runs only when the feature is on, no sync is running, and the call is forced,
            // actions are pending, or more than 10 minutes have passed since the last sync time.
            if (!GCNetworkUtils.isNetworkAvailable(context)) {
                // While offline the time is still saved, which delays interval-based attempts by
                // another 10 minutes. Pending actions still retry on the next call.
                saveSyncTime(System.currentTimeMillis());
            } else {
                // Locked before the service starts. The lock stays set until
                // unlockFavoritesAfterSync is called.
                lockFavoritesSync();

                Intent intent = new Intent(context, FavoritesSyncService.class);
                intent.putExtra("extra_force_sync", force);
                intent.putExtra("extra_send_share_favorites", postTreatmentOfShareActivated);
                context.startService(intent);
            }
        }
    }

    /**
     * Does nothing; state lives in the preferences and the content provider.
     */
    @Override
    public void flush(Context context) {

    }
}
