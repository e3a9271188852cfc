/*
 * Maps content URIs to tables and runs SQLite queries and changes on the helper opened in
 * onCreate. An album's photos URI restricts each operation to that album: its id becomes the first
 * selection argument and is stamped into inserted rows. Each change notifies the URI it was made
 * on. Queries register their cursor on that URI, so open lists reload after a change. Subclasses
 * can reuse all of this by supplying another helper and their own getTable.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves MultimediaContract: the albums, and the photos of one album. UserDataProvider serves its
 * own table the same way.
 */
public class MultimediaProvider extends ContentProvider {

    private static final int ALBUMS = 1;
    private static final int ALBUM_PHOTOS = 2;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only digits, so a photos URI always carries a numeric album id in its second
        // path segment.
        uriMatcher.addURI(MultimediaContract.CONTENT_AUTHORITY, MultimediaContract.PATH_ALBUMS, ALBUMS);
        uriMatcher.addURI(MultimediaContract.CONTENT_AUTHORITY, MultimediaContract.PATH_ALBUMS + "/#/" + MultimediaContract.PATH_PHOTOS, ALBUM_PHOTOS);
    }

    /**
     * Package-visible so that UserDataProvider can set its own helper in onCreate.
     */
    SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new MultimediaDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getTable throws for an unknown URI before any database work starts.
        Cursor cursor = database.getReadableDatabase().query(getTable(uri), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not stored; that value then ends the
        // returned URI.
        long id = database.getWritableDatabase().insert(getTable(uri), null, getValues(uri, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = database.getWritableDatabase();
        String table = getTable(uri);
        // All rows go in one transaction, so an exception part-way commits none; observers are
        // notified once, after the loop.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert(table, null, getValues(uri, value));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the number of values passed in; the individual insert results are not counted.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTable(uri), values, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTable(uri), getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Package-visible and overridable, so a subclass can serve other URIs with the same
     * operations.
     */
    String getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ALBUMS:
                return MultimediaDatabase.TABLE_ALBUMS;
            case ALBUM_PHOTOS:
                return MultimediaDatabase.TABLE_PHOTOS;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    /**
     * On an album's photos, the album's own rows only.
     */
    private static String getSelection(Uri uri, String selection) {
        if (uriMatcher.match(uri) != ALBUM_PHOTOS) {
            return selection;
        }
        // The album condition is ANDed with the caller's selection, which is kept in parentheses
        // so that an OR inside it cannot widen the result.
        String albumSelection = MultimediaContract.Photos.ALBUM_ID + " = ?";
        return TextUtils.isEmpty(selection) ? albumSelection : albumSelection + " AND (" + selection + ")";
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (uriMatcher.match(uri) != ALBUM_PHOTOS) {
            return selectionArgs;
        }
        // The album id goes first because its placeholder comes first. Example: albums/3/photos
        // with selection "title = ?" and args ["x"] gives "album_id = ? AND (title = ?)" with
        // ["3", "x"].
        int count = (selectionArgs == null) ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = getAlbumId(uri);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static ContentValues getValues(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != ALBUM_PHOTOS) {
            return values;
        }
        // The caller's values are copied, and the URI's album overrides any album_id they carry.
        ContentValues albumValues = new ContentValues(values);
        // A digit string beyond int range makes parseInt throw NumberFormatException.
        albumValues.put(MultimediaContract.Photos.ALBUM_ID, Integer.parseInt(getAlbumId(uri)));
        return albumValues;
    }

    private static String getAlbumId(Uri uri) {
        // Path segments of albums/3/photos are ["albums", "3", "photos"], so index 1 is the album
        // id.
        return uri.getPathSegments().get(1);
    }
}
