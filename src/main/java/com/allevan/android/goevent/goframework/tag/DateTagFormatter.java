package com.allevan.android.goevent.goframework.tag;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag filter for show lists with a date bar.
 */
public abstract class DateTagFormatter extends ListTagFormatter {

    protected DateTagFormatter(OnTagFormatterListener listener, int objectType, int textId) {
        super(listener, objectType, textId);
    }

    /**
     * The condition for the schedule's days: the scope alone, without the picked tag, so the date
     * bar keeps every day of the feature whatever tag is picked. Same form as getTagFilter.
     */
    public String getDatesTagFilter(boolean whereCondition) {
        List<String> conditions = new ArrayList<>();
        addScopeConditions(conditions);
        return join(conditions, whereCondition);
    }
}
