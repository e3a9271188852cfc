package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens a list of rows ordered by start on the first row starting in the current hour or later,
 * so shows that started this hour stay in sight. The start is read from a 'YYYY-MM-DD' and a
 * 'HH:MM:SS' column.
 */
public class HourSmartIndexFinder extends SmartIndexFinder<Date> {

    private final String dateColumn;
    private final String timeColumn;

    public HourSmartIndexFinder(Cursor cursor, String dateColumn, String timeColumn, Date now) {
        super(cursor, startOfHour(now));
        this.dateColumn = dateColumn;
        this.timeColumn = timeColumn;
    }

    private static Date startOfHour(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    protected Date getValue(Cursor cursor) {
        Date date = GCCursor.getDate(cursor, dateColumn);
        if (date == null) {
            return null;
        }
        Date time = GCCursor.getTime(cursor, timeColumn);
        return time != null ? GCDateUtils.datetimeWithDateAndTime(date, time) : date;
    }

    @Override
    protected boolean isBefore(Date value, Date reference) {
        return value.before(reference);
    }
}
