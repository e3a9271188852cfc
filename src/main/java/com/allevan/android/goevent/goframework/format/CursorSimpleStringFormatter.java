/*
 * Appends one column's text for the cursor's current row. It returns false when there is none, so
 * CursorCombinedFormatter drops the part along with its separator.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;

/**
 * The text of one column; nothing when it is null or empty.
 */
public class CursorSimpleStringFormatter extends CursorFormatter {

    private final String column;

    public CursorSimpleStringFormatter(String column) {
        this.column = column;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        String value = GCCursor.getString(cursor, column);
        // TextUtils.isEmpty treats null and "" alike, so a NULL cell and an empty one both append
        // nothing.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        sb.append(value);
        return true;
    }
}
