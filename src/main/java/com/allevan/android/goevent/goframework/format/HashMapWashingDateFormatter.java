package com.allevan.android.goevent.goframework.format;

import android.content.Context;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;

import java.util.Date;

/**
 * A list row's dates (see GCDateUtils.formatWith), read from the keys start date, start time,
 * end date, end time and, optionally, the relevant date (the day the list shows, left out of the
 * text). A null key skips that value. Like CursorWashingDateFormatter, for loaded rows.
 */
public class HashMapWashingDateFormatter {

    private final String[] keys;

    public HashMapWashingDateFormatter(String[] keys) {
        this.keys = keys;
    }

    /**
     * Appends the dates to sb (nothing without a start date or with a number of keys other than
     * 4 or 5) and returns sb.
     */
    public StringBuilder append(Context context, StringBuilder sb, GODatabaseHashMap row) {
        if (keys.length != 4 && keys.length != 5) {
            return sb;
        }
        Date dateStart = keys[0] != null ? row.getDate(keys[0]) : null;
        Date timeStart = keys[1] != null ? GCSQLiteUtils.timeFromSQLiteTime(row.getString(keys[1])) : null;
        Date dateEnd = keys[2] != null ? row.getDate(keys[2]) : null;
        Date timeEnd = keys[3] != null ? GCSQLiteUtils.timeFromSQLiteTime(row.getString(keys[3])) : null;
        Date relevantDate = keys.length == 5 && keys[4] != null ? row.getDate(keys[4]) : null;

        if (dateStart != null) {
            sb.append(GCDateUtils.formatWith(context, dateStart, timeStart, dateEnd, timeEnd, relevantDate));
        }
        return sb;
    }
}
