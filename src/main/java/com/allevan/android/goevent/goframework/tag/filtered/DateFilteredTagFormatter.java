package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.List;

/**
 * ListFilteredTagFormatter for show lists with a date bar.
 */
public class DateFilteredTagFormatter extends DateTagFormatter {

    private final int[] filterIds;
    private final int[] excludeIds;

    public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int objectType, int textId) {
        // With excludeIds null there is no NOT IN clause and no scope condition.
        this(context, listener, filterIds, null, objectType, textId);
    }

    public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int[] excludeIds, int objectType, int textId) {
        super(listener, objectType, textId);
        this.filterIds = filterIds;
        this.excludeIds = excludeIds;
        // Runs last, so getTagQuery sees both id arrays set.
        initTags(context);
    }

    @Override
    protected String getTagQuery() {
        return tagIdsQuery(filterIds, excludeIds);
    }

    @Override
    protected void addScopeConditions(List<String> conditions) {
        // An empty array would make hasNoTag return "", which would be joined as an empty
        // condition.
        if (excludeIds != null && excludeIds.length > 0) {
            conditions.add(hasNoTag(excludeIds));
        }
    }
}
