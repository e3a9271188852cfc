package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

/**
 * Finds the row a list should open on (e.g. the show playing now): the first row whose value (T,
 * read from the cursor) is not before a reference. The rows are read on the first
 * getPreferredPosition call, while the cursor is open.
 */
public abstract class SmartIndexFinder<T> {

    /**
     * No row to prefer: the cursor has no rows.
     */
    public static final int NO_ROWS = -1;

    /**
     * No row to prefer: every row comes before the reference.
     */
    public static final int ALL_BEFORE = -2;

    private final Cursor cursor;
    private final T reference;
    private Integer preferredPosition;

    protected SmartIndexFinder(Cursor cursor, T reference) {
        this.cursor = cursor;
        this.reference = reference;
    }

    /**
     * The row's value, or null to skip the row.
     */
    protected abstract T getValue(Cursor cursor);

    protected abstract boolean isBefore(T value, T reference);

    /**
     * The row to open on, or NO_ROWS (-1) / ALL_BEFORE (-2). The cursor is left on its row.
     */
    public int getPreferredPosition() {
        if (preferredPosition == null) {
            preferredPosition = find();
        }
        return preferredPosition;
    }

    private int find() {
        if (cursor == null || cursor.getCount() == 0) {
            return NO_ROWS;
        }
        int current = cursor.getPosition();
        int found = ALL_BEFORE;
        for (int position = 0; position < cursor.getCount() && found == ALL_BEFORE; position++) {
            cursor.moveToPosition(position);
            T value = getValue(cursor);
            if (value != null && !isBefore(value, reference)) {
                found = position;
            }
        }
        cursor.moveToPosition(current);
        return found;
    }
}
