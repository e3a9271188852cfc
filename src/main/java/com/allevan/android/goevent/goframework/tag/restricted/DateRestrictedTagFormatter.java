package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.List;

/**
 * ListRestrictedTagFormatter for show lists with a date bar.
 */
public class DateRestrictedTagFormatter extends DateTagFormatter {

    private final int[] restrictedIds;

    public DateRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedIds, int objectType, int textId) {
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
