package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.allevan.android.goevent.goframework.provider.UserDataContract.FavoriteActions;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.store.AddFavorite;
import com.allevan.android.goevent.modules.store.RemoveFavorite;
import com.allevan.android.goevent.modules.store.StoreManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's favourites (shows, artists, events, venues), by base type. They live in the
 * favourite actions (UserDataContract.FavoriteActions): every toggle the user makes is stored
 * there, and the favourites are what the latest action of each object says. Changes go through an
 * Editor; commit tells the listeners.
 */
public class GOFavoriteManager implements GOManager {

    /**
     * Told after every commit.
     */
    public interface FavoriteListener {
        /**
         * @param changed true when some favourite was added or removed
         */
        void onFavoriteChanged(boolean changed);
    }

    /**
     * Told when the user has just added a favourite.
     */
    public interface UserFavoriteListener {
        void onUserAddedAFavorite();
    }

    private static final String[] ACTION_PROJECTION = new String[] {
            FavoriteActions.OBJECT_ID,
            FavoriteActions.TYPE,
            FavoriteActions.ADDED
    };

    /**
     * Key of the friends' favourites (the server's JSON) in the friends favourites preferences.
     */
    private static final String KEY_FRIENDS_FAVORITES = "friends_favorites";

    private static GOFavoriteManager instance;

    private final Context context;

    /**
     * Favourite object ids, as text, by base type.
     */
    private final SparseArray<Set<String>> favoritesByType = new SparseArray<>();

    private final List<FavoriteListener> favoriteListeners = new CopyOnWriteArrayList<>();

    private final List<UserFavoriteListener> userFavoriteListeners = new CopyOnWriteArrayList<>();

    private GOFavoriteManager(Context context) {
        this.context = context.getApplicationContext();
        loadFavorites();
    }

    public static GOFavoriteManager from(Context context) {
        if (instance == null) {
            instance = new GOFavoriteManager(context);
        }
        return instance;
    }

    public Editor edit() {
        return new Editor();
    }

    /**
     * Ids of the favourite artists (a copy).
     */
    public Set<String> getArtists() {
        return getFavorites(GOUtils.BaseType.ARTIST);
    }

    /**
     * Ids of the favourite shows (a copy).
     */
    public Set<String> getShows() {
        return getFavorites(GOUtils.BaseType.SHOW);
    }

    /**
     * Ids of the favourites of one base type (a copy).
     */
    public synchronized Set<String> getFavorites(int type) {
        Set<String> ids = favoritesByType.get(type);
        return (ids == null) ? new HashSet<String>() : new HashSet<>(ids);
    }

    /**
     * Keeps the friends' favourites as the server sent them and tells the listeners.
     */
    public void friendsFavoritesReceived(String json) {
        new SecureSharedPreferences(GOUtils.getFiendsFavoritePrefsKey(), context).edit()
                .putString(KEY_FRIENDS_FAVORITES, json)
                .apply();

        for (FavoriteListener listener : favoriteListeners) {
            listener.onFavoriteChanged(false);
        }
    }

    public void addFavoriteListener(FavoriteListener listener) {
        favoriteListeners.add(listener);
    }

    public void removeFavoriteListener(FavoriteListener listener) {
        favoriteListeners.remove(listener);
    }

    public void addUserFavoriteListener(UserFavoriteListener listener) {
        userFavoriteListeners.add(listener);
    }

    public void removeUserFavoriteListener(UserFavoriteListener listener) {
        userFavoriteListeners.remove(listener);
    }

    /**
     * Reads the favourites again from the favourite actions.
     */
    @Override
    public void flush(Context context) {
        loadFavorites();
    }

    /**
     * Replays the favourite actions, oldest first.
     */
    private synchronized void loadFavorites() {
        favoritesByType.clear();

        Cursor cursor = context.getContentResolver().query(FavoriteActions.CONTENT_URI, ACTION_PROJECTION, null, null,
                FavoriteActions.TIMESTAMP + " ASC, " + FavoriteActions._ID + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                setFavorite(cursor.getInt(1), String.valueOf(cursor.getInt(0)), cursor.getInt(2) == 1);
            }
            cursor.close();
        }
    }

    /**
     * @return true when this changed the favourites
     */
    private boolean setFavorite(int type, String id, boolean added) {
        Set<String> ids = favoritesByType.get(type);
        if (ids == null) {
            ids = new HashSet<>();
            favoritesByType.put(type, ids);
        }
        return added ? ids.add(id) : ids.remove(id);
    }

    /**
     * Every favourite as "type/id".
     */
    private Set<String> getAllFavorites() {
        Set<String> all = new HashSet<>();
        for (int i = 0; i < favoritesByType.size(); i++) {
            for (String id : favoritesByType.valueAt(i)) {
                all.add(favoritesByType.keyAt(i) + "/" + id);
            }
        }
        return all;
    }

    /**
     * Collects changes; nothing changes before commit.
     */
    public class Editor {

        private final List<Change> changes = new ArrayList<>();

        private boolean removeAll;

        /**
         * The user adds a favourite. The title goes to the metrics.
         */
        public Editor addBaseObject(int type, int id, String title) {
            changes.add(new Change(type, id, title, true, true));
            return this;
        }

        public Editor removeBaseObject(int type, int id, String title) {
            changes.add(new Change(type, id, title, false, true));
            return this;
        }

        /**
         * Forgets every favourite on commit, before the other changes, so that the synced ones can
         * be added again (the favourite actions already hold them, so nothing is stored).
         */
        public Editor removeAllFavoritesForSync() {
            removeAll = true;
            return this;
        }

        /**
         * A favourite the server has (already stored in the favourite actions).
         */
        public Editor addSynchedBaseObject(int type, int id) {
            changes.add(new Change(type, id, null, true, false));
            return this;
        }

        /**
         * Applies the changes, stores the user's toggles (mirrored in the app store) and tells the
         * listeners.
         */
        public void commit() {
            boolean changed;
            boolean userAdded = false;
            List<Change> userChanges = new ArrayList<>();

            synchronized (GOFavoriteManager.this) {
                Set<String> before = getAllFavorites();
                if (removeAll) {
                    favoritesByType.clear();
                }
                for (Change change : changes) {
                    if (setFavorite(change.type, String.valueOf(change.id), change.added) && change.byUser) {
                        userChanges.add(change);
                        userAdded |= change.added;
                    }
                }
                changed = !before.equals(getAllFavorites());
            }

            GOMetricsManager metricsManager = GOMetricsManager.from(context);
            for (Change change : userChanges) {
                GOAccountManager.from(context).onFavoriteChange(change.id, change.type, change.added);
                metricsManager.sendEvent("favorites", change.added ? "add" : "remove", change.title, null);
                StoreManager.Companion.from(context).getStore().dispatch(change.added
                        ? new AddFavorite(change.id, change.type) : new RemoveFavorite(change.id, change.type));
            }

            for (FavoriteListener listener : favoriteListeners) {
                listener.onFavoriteChanged(changed);
            }
            if (userAdded) {
                for (UserFavoriteListener listener : userFavoriteListeners) {
                    listener.onUserAddedAFavorite();
                }
            }
        }
    }

    private static final class Change {
        final int type;
        final int id;
        final String title;
        final boolean added;
        final boolean byUser;

        Change(int type, int id, String title, boolean added, boolean byUser) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.added = added;
            this.byUser = byUser;
        }
    }
}
