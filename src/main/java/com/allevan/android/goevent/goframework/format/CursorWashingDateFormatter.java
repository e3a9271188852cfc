package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * Appends a formatted date range read from cursor columns. A null column name skips that value,
 * which is then passed to formatWith as null.
 */
public class CursorWashingDateFormatter extends CursorFormatter {
    private static final String LOG_TAG = "CursorWashingDateFormatter";

    private String[] columns;
    private Date date;

    /**
     * Constructor without a fixed relevant date.
     * Expected columns: start date, start time, end date, end time and optionally a relevant date
     */
    public CursorWashingDateFormatter(String[] columns) {
        this(null, columns);
    }

    /**
     * Constructor with a fixed relevant date.
     * Expected columns: start date, start time, end date, end time
     */
    public CursorWashingDateFormatter(Date date, String[] columns) {
        super();
        this.date = date;
        this.columns = columns;
    }

    /**
     * @see com.allevan.android.goevent.goframework.format.CursorFormatter#append(android.content.Context, StringBuilder, Cursor)
     */
    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        // Check if formatter is initialized with proper arguments.
        // A relevant date column is rejected when a relevant date was already given
        if ( (columns.length == 5 && date != null) || !(columns.length == 4 || columns.length == 5) ) {
            // Valid setups are 4 columns, or 5 columns without a fixed date. For example, 5
            // columns plus a fixed date fails here, and so do 3 columns.
            Log.i(LOG_TAG, "Wrong arguments in formatter");
            return false;
        }

        Date dateStart = null;
        Date timeStart = null;
        Date dateEnd = null;
        Date timeEnd = null;

        String dateStartString = columns[0];
        String timeStartString = columns[1];
        String dateEndtring = columns[2];
        String timeEndString = columns[3];
        // A local copy, so a relevant date read from one row never replaces the fixed date for
        // later rows.
        Date date = this.date;

        if (dateStartString != null) {
            dateStart = GCCursor.getDate(cursor, dateStartString);
        }

        if (timeStartString != null) {
            timeStart = GCCursor.getTime(cursor, timeStartString);
        }

        if (dateEndtring != null) {
            dateEnd = GCCursor.getDate(cursor, dateEndtring);
        }

        if (timeEndString != null) {
            timeEnd = GCCursor.getTime(cursor, timeEndString);
        }

        // The relevant date is read per row and stays null when its column name is null.
        if (date == null && columns.length == 5) {
            String relevantDate = columns[4];
            if (relevantDate != null) {
                date = GCCursor.getDate(cursor, relevantDate);
            }
        }

        // Without a start date nothing is appended. The other parts may be null.
        if (dateStart != null) {
            sb.append(GCDateUtils.formatWith(context, dateStart, timeStart, dateEnd, timeEnd, date));
            return true;
        } else {
            return false;
        }
    }
}
