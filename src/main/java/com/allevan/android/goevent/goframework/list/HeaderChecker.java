package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

/**
 * Tells whether a list row starts a new section, and with which header. A row starts a section
 * when its key (T, read from the cursor) differs from the previous row's key; the first row
 * always does. Rows are compared through the cursor, so cells may be bound in any order.
 */
public abstract class HeaderChecker<T> {

    protected HeaderChecker(Cursor cursor) {
        setCursor(cursor);
    }

    /**
     * Called with every new cursor of the list. Nothing is kept: rows are read from the cursor
     * computeHeader is given.
     */
    public void setCursor(Cursor cursor) {
    }

    /**
     * The section key of the cursor's current row.
     */
    protected abstract T getKey(Cursor cursor);

    /**
     * Appends the header text of the cursor's current row.
     */
    protected abstract void appendHeader(Context context, StringBuilder sb, Cursor cursor);

    /**
     * Fills sb with the header of the cursor's current row, or leaves it empty when the row does
     * not start a section. The cursor is back on its row afterwards.
     */
    public StringBuilder computeHeader(Context context, Cursor cursor, StringBuilder sb) {
        sb.setLength(0);
        int position = cursor.getPosition();
        boolean startsSection = position == 0;
        if (!startsSection) {
            T key = getKey(cursor);
            cursor.moveToPosition(position - 1);
            T previousKey = getKey(cursor);
            cursor.moveToPosition(position);
            startsSection = key == null ? previousKey != null : !key.equals(previousKey);
        }
        if (startsSection) {
            appendHeader(context, sb, cursor);
        }
        return sb;
    }
}
