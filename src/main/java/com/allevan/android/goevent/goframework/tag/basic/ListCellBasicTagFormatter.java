/*
 * Colours a list cell from the row's own columns: the Tags string is walked in order, each id is
 * looked up in GOTagManager under the row's TagType, and the first coloured tag wins.
 */
package com.allevan.android.goevent.goframework.tag.basic;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;

/**
 * The colour of the first coloured tag in the row's Tags column, read as tags of the row's
 * TagType.
 */
public class ListCellBasicTagFormatter implements ListCellTagFormatter {

    @Override
    public int getTagColorForCurrentItem(Context context, Cursor cursor) {
        String tags = GCCursor.getString(cursor, "Tags");
        if (!TextUtils.isEmpty(tags)) {
            int tagType = GCCursor.getInt(cursor, "TagType");
            // Tags are stored like ",11,13,", so splitting gives an empty leading entry, which the
            // isEmpty check skips.
            for (String tagId : tags.split(",")) {
                if (!tagId.isEmpty()) {
                    GOTagManager.Tag tag = GOTagManager.from(context).getTag(tagType, Integer.parseInt(tagId));
                    // A tag with colour 0 is passed over, so ",11,13," with only 13 coloured
                    // returns 13's colour.
                    if (tag != null && tag.getColor() != 0) {
                        return tag.getColor();
                    }
                }
            }
        }
        // Also the result when Tags is empty.
        return 0;
    }
}
