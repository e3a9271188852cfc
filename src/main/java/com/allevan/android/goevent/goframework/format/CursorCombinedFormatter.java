package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Several parts on one line, separated by ", ": each part is a CursorFormatter or a column name
 * (its text). Empty parts are left out with their separator.
 */
public class CursorCombinedFormatter extends CursorFormatter {

    private static final String SEPARATOR = ", ";

    private final CursorFormatter[] parts;

    /**
     * @param parts CursorFormatters and column names (Strings)
     */
    public CursorCombinedFormatter(Object[] parts) {
        this.parts = new CursorFormatter[parts.length];
        for (int i = 0; i < parts.length; i++) {
            this.parts[i] = parts[i] instanceof CursorFormatter
                    ? (CursorFormatter) parts[i] : new CursorSimpleStringFormatter((String) parts[i]);
        }
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        boolean appended = false;
        for (CursorFormatter part : parts) {
            int length = sb.length();
            if (appended) {
                sb.append(SEPARATOR);
            }
            if (part.append(context, sb, cursor)) {
                appended = true;
            } else {
                sb.setLength(length);
            }
        }
        return appended;
    }
}
