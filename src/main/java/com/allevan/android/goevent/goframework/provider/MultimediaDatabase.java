/*
 * SQLite helper for the multimedia tables read and written through MultimediaProvider. onCreate
 * builds an albums table and a photos table. A photo's album_id holds its album's _id.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the photo albums and photos fetched from the server.
 */
public class MultimediaDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "multimedia.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Package-visible so that MultimediaProvider can map URIs to these table names.
     */
    static final String TABLE_ALBUMS = "Albums";
    static final String TABLE_PHOTOS = "Photos";

    public MultimediaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, goevent_id TEXT, title TEXT, "
                + "subtitle TEXT, image_url TEXT, nb_photos INTEGER, can_comment INTEGER, can_upload INTEGER, sort_order INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PHOTOS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER, goevent_id INTEGER, "
                + "thumbnail_url TEXT, image_url TEXT, title TEXT, datetime TEXT, author TEXT, sort_order INTEGER)");
    }

    /**
     * Any version change drops both tables and recreates them empty, so every stored row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
        onCreate(db);
    }

    /**
     * Removes the whole database file; the next helper open runs onCreate again.
     */
    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
