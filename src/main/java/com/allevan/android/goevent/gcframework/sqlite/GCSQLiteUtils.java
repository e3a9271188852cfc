package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Queries and the date forms the schedule database stores: dates 'YYYY-MM-DD', times 'HH:MM:SS'
 * and datetimes 'YYYY-MM-DD HH:MM:SS', all in local time.
 */
public final class GCSQLiteUtils {

    private static final String TAG = GCSQLiteUtils.class.getSimpleName();

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATETIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;

    private GCSQLiteUtils() {
    }

    /**
     * Runs a query; a failing statement is logged and gives null.
     */
    public static Cursor rawQuery(SQLiteDatabase database, String sql) {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            Log.e(TAG, "query failed: " + sql, e);
            return null;
        }
    }

    /**
     * Fills a request's ##TAG_FILTER## with the formatter's condition (after a WHERE clause, so
     * starting with AND; empty without a formatter) and ##SORT_ORDER## with sortOrder (empty when
     * null).
     */
    public static String sqliteRequestsFormat(String sql, ListTagFormatter tagFormatter, String sortOrder) {
        return sql.replace("##TAG_FILTER##", tagFormatter != null ? tagFormatter.getTagFilter(true) : "")
                .replace("##SORT_ORDER##", sortOrder != null ? sortOrder : "");
    }

    /**
     * Parses 'YYYY-MM-DD HH:MM:SS'; a bare 'YYYY-MM-DD' gives midnight. Null when empty or
     * unreadable.
     */
    public static Date datetimeFromSQLiteDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return parse(value.length() > DATE_FORMAT.length() ? DATETIME_FORMAT : DATE_FORMAT, value);
    }

    /**
     * Parses the 'YYYY-MM-DD' part of a value (midnight, local time). Null when empty or unreadable.
     */
    public static Date dateFromSQLiteDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return parse(DATE_FORMAT, value);
    }

    /**
     * Parses 'HH:MM:SS' (or 'HH:MM') into that time of 1 January 1970, local time.
     */
    public static Date timeFromSQLiteTime(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return parse(value.length() > 5 ? TIME_FORMAT : "HH:mm", value);
    }

    public static String sqliteDateString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String sqliteTimeString(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
    }

    public static String sqliteDatetimeString(Date date) {
        return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).format(date);
    }

    private static Date parse(String format, String value) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(value);
        } catch (ParseException e) {
            Log.w(TAG, "not a " + format + " value: " + value);
            return null;
        }
    }
}
