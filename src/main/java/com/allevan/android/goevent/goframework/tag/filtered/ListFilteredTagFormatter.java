package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

import java.util.List;

/**
 * Offers the type's tags (only filterIds when given) and leaves out of the list every object
 * with one of excludeIds, which are not offered either.
 */
public class ListFilteredTagFormatter extends ListTagFormatter {

    private final int[] filterIds;
    private final int[] excludeIds;

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int objectType, int textId) {
        this(context, listener, filterIds, null, objectType, textId);
    }

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int[] excludeIds, int objectType, int textId) {
        this(context, listener, filterIds, excludeIds, objectType, textId, true);
    }

    /**
     * With loadTags false, no tags are loaded and the listener is not told: the formatter only
     * makes conditions.
     */
    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int[] excludeIds, int objectType, int textId, boolean loadTags) {
        super(listener, objectType, textId);
        this.filterIds = filterIds;
        this.excludeIds = excludeIds;
        if (loadTags) {
            initTags(context);
        }
    }

    @Override
    protected String getTagQuery() {
        return tagIdsQuery(filterIds, excludeIds);
    }

    @Override
    protected void addScopeConditions(List<String> conditions) {
        if (excludeIds != null && excludeIds.length > 0) {
            conditions.add(hasNoTag(excludeIds));
        }
    }
}
