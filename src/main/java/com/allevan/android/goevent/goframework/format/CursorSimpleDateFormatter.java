package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * One date, time or datetime column, shown in the given format; nothing when the column is
 * empty.
 */
public class CursorSimpleDateFormatter extends CursorFormatter {

    /**
     * How the column is stored: 'YYYY-MM-DD'.
     */
    public static final int COLUMN_DATE = 0;

    /**
     * How the column is stored: 'HH:MM:SS'.
     */
    public static final int COLUMN_TIME = 1;

    /**
     * How the column is stored: 'YYYY-MM-DD HH:MM:SS'.
     */
    public static final int COLUMN_DATETIME = 2;

    private final String column;
    private final GCDateUtils.DateFormat format;
    private final int columnType;

    /**
     * @param columnType COLUMN_DATE, COLUMN_TIME or COLUMN_DATETIME
     */
    public CursorSimpleDateFormatter(String column, GCDateUtils.DateFormat format, int columnType) {
        this.column = column;
        this.format = format;
        this.columnType = columnType;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        Date date;
        switch (columnType) {
            case COLUMN_TIME:
                date = GCCursor.getTime(cursor, column);
                break;
            case COLUMN_DATETIME:
                date = GCSQLiteUtils.datetimeFromSQLiteDate(GCCursor.getString(cursor, column));
                break;
            default:
                date = GCCursor.getDate(cursor, column);
        }
        if (date == null) {
            return false;
        }
        sb.append(GCDateUtils.formatDate(context, format, date));
        return true;
    }
}
