package com.allevan.android.goevent.goframework.provider;

import android.content.Context;

/**
 * The news feed database file. The application only deletes it, on a fresh install.
 */
public final class FeedDatabase {

    private static final String DATABASE_NAME = "feed.db";

    private FeedDatabase() {
    }

    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
