package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs and columns of the user's own data, served by UserDataProvider.
 */
public final class UserDataContract {

    public static final String CONTENT_AUTHORITY = "com.allevan.android.goevent.provider.userdata";

    static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    static final String PATH_FAVORITE_ACTIONS = "favorite_actions";

    private UserDataContract() {
    }

    /**
     * One row per favourite toggle: _id, object_id, type (GOUtils.BaseType), timestamp (ms),
     * must_sync (1 while the server has not got it), added (1 added, 0 removed). After a sync the
     * table holds the server's favourites, one row each with added = 1.
     */
    public static final class FavoriteActions implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITE_ACTIONS).build();

        public static final String OBJECT_ID = "object_id";
        public static final String TYPE = "type";
        public static final String TIMESTAMP = "timestamp";
        public static final String MUST_SYNC = "must_sync";
        public static final String ADDED = "added";

        private FavoriteActions() {
        }
    }
}
