package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.format.CursorFormatter;

/**
 * One section per value of an id column (e.g. VenueId), headed by what the formatter writes for
 * the section's first row (e.g. the venue's title).
 */
public class FormatterHeaderChecker extends HeaderChecker<String> {

    private final String idColumn;
    private final CursorFormatter formatter;

    public FormatterHeaderChecker(Cursor cursor, String idColumn, CursorFormatter formatter) {
        super(cursor);
        this.idColumn = idColumn;
        this.formatter = formatter;
    }

    @Override
    protected String getKey(Cursor cursor) {
        return GCCursor.getString(cursor, idColumn);
    }

    @Override
    protected void appendHeader(Context context, StringBuilder sb, Cursor cursor) {
        formatter.set(context, sb, cursor);
    }
}
