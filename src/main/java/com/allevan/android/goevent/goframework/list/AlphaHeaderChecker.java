package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCStringUtils;

/**
 * One section per initial letter of a column, upper-cased without accent ("éden" is under E);
 * anything that is not a letter A-Z goes under "#".
 */
public class AlphaHeaderChecker extends HeaderChecker<Character> {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final String column;

    public AlphaHeaderChecker(Cursor cursor, String column) {
        super(cursor);
        this.column = column;
    }

    @Override
    protected Character getKey(Cursor cursor) {
        String value = GCCursor.getString(cursor, column);
        char initial = TextUtils.isEmpty(value) ? '#' : GCStringUtils.toUpperCaseSansAccent(value.charAt(0));
        return LETTERS.indexOf(initial) < 0 ? '#' : initial;
    }

    @Override
    protected void appendHeader(Context context, StringBuilder sb, Cursor cursor) {
        sb.append(getKey(cursor));
    }
}
