/*
 * Reuses every query, insert and update path of MultimediaProvider. It only swaps in the user-data
 * helper and maps its single URI to the favourite-actions table.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Serves UserDataContract: the favourite actions.
 */
public class UserDataProvider extends MultimediaProvider {

    private static final int FAVORITE_ACTIONS = 1;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(UserDataContract.CONTENT_AUTHORITY, UserDataContract.PATH_FAVORITE_ACTIONS, FAVORITE_ACTIONS);
    }

    @Override
    public boolean onCreate() {
        database = new UserDataDatabase(getContext());
        return true;
    }

    /**
     * The parent's album handling uses its own matcher, which never matches this authority, so
     * selections, arguments and values pass through unchanged.
     */
    @Override
    String getTable(Uri uri) {
        if (uriMatcher.match(uri) != FAVORITE_ACTIONS) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return UserDataDatabase.TABLE_FAVORITE_ACTIONS;
    }
}
