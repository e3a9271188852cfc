package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;

import java.util.List;

/**
 * The venue tag filter of a map. Only advanced maps offer tags: the venue tags shown on maps
 * that some venue of this map has (within the white list when given, without the black list,
 * whose venues are left off the map). Picking the map's "show all" entry (tag id -2) picks no
 * tag.
 */
public class MapTagFormatter extends ListFilteredTagFormatter {

    private static final int SHOW_ALL_TAG_ID = -2;

    private final String venueIds;
    private final boolean mapAdvanced;

    /**
     * venueIds: the map's venue ids, comma-separated (GOMapManager.getVenuesIds), null when it
     * has none.
     */
    public MapTagFormatter(Context context, OnTagFormatterListener listener, int[] whiteList, int[] blackList, String venueIds, Boolean mapAdvanced) {
        super(context, listener, whiteList, blackList, 4, 51301, false);
        this.venueIds = venueIds;
        this.mapAdvanced = mapAdvanced;
        initTags(context);
    }

    public MapTagFormatter(Context context, OnTagFormatterListener listener, String venueIds, Boolean mapAdvanced) {
        this(context, listener, null, null, venueIds, mapAdvanced);
    }

    @Override
    protected List<GOTagManager.Tag> queryTags(Context context) {
        if (!mapAdvanced || venueIds == null) {
            return null;
        }
        return GOTagManager.from(context).getVenueTagList(context, 4, getTagQuery());
    }

    @Override
    protected String getTagQuery() {
        return super.getTagQuery()
                + " AND EXISTS (SELECT 1 FROM Venues WHERE Venues._id IN (" + venueIds + ")"
                + " AND Venues.tags LIKE '%,' || VenueTags._id || ',%')";
    }

    @Override
    public void setCurrentTag(GOTagManager.Tag currentTag) {
        super.setCurrentTag(currentTag != null && currentTag.getId() == SHOW_ALL_TAG_ID ? null : currentTag);
    }

    /**
     * The venue tag a row's pin shows: the picked tag when the venue has it, else the venue's
     * first tag shown on maps; null when it has none.
     */
    public GOTagManager.Tag getTagCurrentItem(Context context, Cursor cursor) {
        String tags = GCCursor.getString(cursor, "Tags");
        if (TextUtils.isEmpty(tags)) {
            return null;
        }
        if (getCurrentTag() != null && tags.contains("," + getCurrentTag().getId() + ",")) {
            return getCurrentTag();
        }
        for (String tagId : tags.split(",")) {
            if (!tagId.isEmpty()) {
                GOTagManager.Tag tag = GOTagManager.from(context).getTag(4, Integer.parseInt(tagId));
                if (tag instanceof GOTagManager.VenueTag && ((GOTagManager.VenueTag) tag).visibleMap) {
                    return tag;
                }
            }
        }
        return null;
    }
}
