/*
 * SQLite helper for the single favourite-actions table served by UserDataProvider. Rows record
 * favourite toggles that are kept on the device until they are synced.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's own data kept on the device: favourite actions.
 */
public class UserDataDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "userdata.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_FAVORITE_ACTIONS = "FavoriteActions";

    public UserDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column meanings are those of UserDataContract.FavoriteActions.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE_ACTIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, object_id INTEGER, "
                + "type INTEGER, timestamp INTEGER, must_sync INTEGER, added INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, including rows still marked must_sync.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_ACTIONS);
        onCreate(db);
    }

    /**
     * Deletes the file outright; the next open recreates an empty table.
     */
    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
