package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Writes a text for the cursor's current row (a cell's title, subtitle or header) into a reused
 * StringBuilder.
 */
public abstract class CursorFormatter {

    /**
     * Appends the row's text.
     *
     * @return false when nothing was appended
     */
    protected abstract boolean append(Context context, StringBuilder sb, Cursor cursor);

    /**
     * Replaces sb's content with the row's text and returns sb.
     */
    public StringBuilder set(Context context, StringBuilder sb, Cursor cursor) {
        sb.setLength(0);
        append(context, sb, cursor);
        return sb;
    }
}
