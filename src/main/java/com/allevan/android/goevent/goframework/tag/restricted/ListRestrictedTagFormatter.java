package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.List;

/**
 * Keeps only the objects with one of restrictedIds, and offers those tags. A DateTagFormatter, so
 * that show lists with a date bar use it too (DateRestrictedTagFormatter).
 */
public class ListRestrictedTagFormatter extends DateTagFormatter {

    private final int[] restrictedIds;

    public ListRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedIds, int objectType, int textId) {
        super(listener, objectType, textId);
        this.restrictedIds = restrictedIds;
        initTags(context);
    }

    @Override
    protected String getTagQuery() {
        return tagIdsQuery(restrictedIds, null);
    }

    @Override
    protected void addScopeConditions(List<String> conditions) {
        if (restrictedIds != null) {
            conditions.add(hasAnyTag(restrictedIds));
        }
    }
}
