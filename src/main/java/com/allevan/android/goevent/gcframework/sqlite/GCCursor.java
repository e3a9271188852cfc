package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

import java.util.Date;

/**
 * Reads the current row of a cursor by column name. A column the cursor lacks reads as 0, false
 * or null, like an SQL NULL.
 */
public final class GCCursor {

    private GCCursor() {
    }

    public static boolean isNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getDouble(index);
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * True for any non-zero value; NULL is false.
     */
    public static boolean getBoolean(Cursor cursor, String column) {
        return getBoolean(cursor, cursor.getColumnIndex(column));
    }

    public static boolean getBoolean(Cursor cursor, int index) {
        return index >= 0 && !cursor.isNull(index) && cursor.getInt(index) != 0;
    }

    /**
     * A 'YYYY-MM-DD' column as midnight of that day.
     */
    public static Date getDate(Cursor cursor, String column) {
        return GCSQLiteUtils.dateFromSQLiteDate(getString(cursor, column));
    }

    /**
     * A 'HH:MM:SS' column as that time of 1 January 1970; only its time fields are meant to be
     * read.
     */
    public static Date getTime(Cursor cursor, String column) {
        return GCSQLiteUtils.timeFromSQLiteTime(getString(cursor, column));
    }
}
