/*
 * Groups rows by day for HeaderChecker.computeHeader. getKey compares the raw column text, and
 * appendHeader formats the parsed date only for a row that starts a section.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * One section per day of a 'YYYY-MM-DD' column, headed by the day in the given format.
 */
public class DayHeaderChecker extends HeaderChecker<String> {

    private final String column;
    private final GCDateUtils.DateFormat format;

    public DayHeaderChecker(Cursor cursor, String column, GCDateUtils.DateFormat format) {
        super(cursor);
        this.column = column;
        this.format = format;
    }

    @Override
    protected String getKey(Cursor cursor) {
        // Rows whose strings are equal share a section. Two NULL cells also count as the same day,
        // because computeHeader treats two null keys as equal.
        return GCCursor.getString(cursor, column);
    }

    @Override
    protected void appendHeader(Context context, StringBuilder sb, Cursor cursor) {
        Date day = GCCursor.getDate(cursor, column);
        // A value that does not parse as a date leaves the header empty.
        if (day != null) {
            sb.append(GCDateUtils.formatDate(context, format, day));
        }
    }
}
