package com.allevan.android.goevent.goframework.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps only the rows of a search whose text, once stripped of HTML markup, still contains the
 * searched words: the SQL LIKE also matches inside tags and attributes of HTML descriptions.
 */
public class GOFilterHtmlCursorWrapper extends CursorWrapper {

    private final List<Integer> rows = new ArrayList<>();
    private int position = -1;

    public GOFilterHtmlCursorWrapper(Cursor cursor, String query) {
        super(cursor);
        String needle = query != null ? query.toLowerCase(Locale.getDefault()) : "";
        int count = cursor.getCount();
        for (int row = 0; row < count; row++) {
            cursor.moveToPosition(row);
            if (needle.isEmpty() || rowContains(cursor, needle)) {
                rows.add(row);
            }
        }
        cursor.moveToPosition(-1);
    }

    private static boolean rowContains(Cursor cursor, String needle) {
        for (int column = 0; column < cursor.getColumnCount(); column++) {
            if (cursor.getType(column) != Cursor.FIELD_TYPE_STRING) {
                continue;
            }
            String value = cursor.getString(column);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            String text = Html.fromHtml(value).toString().toLowerCase(Locale.getDefault());
            if (text.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        int count = rows.size();
        if (newPosition >= count) {
            position = count;
            return false;
        }
        if (newPosition < 0) {
            position = -1;
            return false;
        }
        position = newPosition;
        return super.moveToPosition(rows.get(newPosition));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(rows.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean isFirst() {
        return position == 0 && !rows.isEmpty();
    }

    @Override
    public boolean isLast() {
        return !rows.isEmpty() && position == rows.size() - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return rows.isEmpty() || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return rows.isEmpty() || position == rows.size();
    }
}
