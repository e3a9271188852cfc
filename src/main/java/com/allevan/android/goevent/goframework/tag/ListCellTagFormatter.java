package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

/**
 * Gives a list cell the colour of its row's tag.
 */
public interface ListCellTagFormatter {

    /**
     * 0 (transparent) when the row has no coloured tag.
     */
    int getTagColorForCurrentItem(Context context, Cursor cursor);
}
