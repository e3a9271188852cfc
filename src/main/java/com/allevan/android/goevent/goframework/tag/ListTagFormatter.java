package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A tag filter over the objects of one type (0 events, 1 shows, 2 artists, 4 venues): the tags
 * the filter picker offers, and the SQL condition that replaces ##TAG_FILTER##. The condition is
 * the formatter's scope (what the feature restricts the list to) and the picked tag. Objects
 * store their tags as ',11,13,', so a tag is matched with LIKE '%,11,%'; only tag ids (ints) go
 * into the condition.
 */
public abstract class ListTagFormatter extends AbstractScheduleTagFormatter {

    private final OnTagFormatterListener listener;
    protected final int objectType;
    private final int textId;
    private final ArrayList<GOTagManager.Tag> tagList = new ArrayList<>();

    protected ListTagFormatter(OnTagFormatterListener listener, int objectType, int textId) {
        this.listener = listener;
        this.objectType = objectType;
        this.textId = textId;
    }

    /**
     * Loads the tags to offer and tells the listener; each formatter calls it at the end of its
     * constructor, once its own fields are set.
     */
    protected void initTags(Context context) {
        List<GOTagManager.Tag> tags = queryTags(context);
        tagList.clear();
        if (tags != null && !tags.isEmpty()) {
            // The null entry is the picker's "all" row.
            tagList.add(null);
            tagList.addAll(tags);
        }
        if (listener != null) {
            listener.onTagFormatterInitialized(this);
        }
    }

    /**
     * Visible tags whose ids getTagQuery selects, by name.
     */
    protected List<GOTagManager.Tag> queryTags(Context context) {
        return GOTagManager.from(context).getTagList(context, objectType, getTagQuery());
    }

    /**
     * SQL selecting the ids of the tags to offer.
     */
    protected abstract String getTagQuery();

    /**
     * Adds the conditions that hold whatever tag is picked.
     */
    protected abstract void addScopeConditions(List<String> conditions);

    /**
     * The tags to offer, led by null (all) when there is any; empty when there is none. The list
     * itself, so callers may add entries.
     */
    public List<GOTagManager.Tag> getTagList() {
        return tagList;
    }

    /**
     * The filter's title while no tag is picked.
     */
    public String getMainSelectorText(Context context) {
        return GOTextManager.from(context).getString(textId);
    }

    /**
     * The ##TAG_FILTER## condition: empty when there is nothing to filter, otherwise starting
     * with " AND " when the request already has a WHERE clause (whereCondition), else " WHERE ".
     */
    public String getTagFilter(boolean whereCondition) {
        List<String> conditions = new ArrayList<>();
        addScopeConditions(conditions);
        if (getCurrentTag() != null) {
            conditions.add(hasTag(getCurrentTag().getId()));
        }
        return join(conditions, whereCondition);
    }

    protected static String join(List<String> conditions, boolean whereCondition) {
        if (conditions.isEmpty()) {
            return "";
        }
        return (whereCondition ? " AND " : " WHERE ") + TextUtils.join(" AND ", conditions);
    }

    /**
     * The tags column of the type's table, as the list requests name it.
     */
    protected String getTagsColumn() {
        switch (objectType) {
            case 0:
                return "Events.tags";
            case 1:
                return "ShowsExtended.tags";
            case 2:
                return "Artists.tags";
            case 4:
                return "Venues.tags";
            default:
                return "Tags";
        }
    }

    protected String hasTag(int tagId) {
        return String.format(Locale.US, "%s LIKE '%%,%d,%%'", getTagsColumn(), tagId);
    }

    /**
     * False for no ids.
     */
    protected String hasAnyTag(int[] tagIds) {
        List<String> any = new ArrayList<>();
        for (int tagId : tagIds) {
            any.add(hasTag(tagId));
        }
        return any.isEmpty() ? "0" : "(" + TextUtils.join(" OR ", any) + ")";
    }

    /**
     * Objects without tags have none of them.
     */
    protected String hasNoTag(int[] tagIds) {
        List<String> none = new ArrayList<>();
        for (int tagId : tagIds) {
            none.add(String.format(Locale.US, "IFNULL(%s, '') NOT LIKE '%%,%d,%%'", getTagsColumn(), tagId));
        }
        return TextUtils.join(" AND ", none);
    }

    /**
     * SQL selecting the ids of the type's tags, limited to offerIds when given and without
     * excludeIds.
     */
    protected String tagIdsQuery(int[] offerIds, int[] excludeIds) {
        StringBuilder query = new StringBuilder(objectType == 4
                ? "SELECT _id FROM VenueTags WHERE 1"
                : String.format(Locale.US, "SELECT _id FROM Tags WHERE object_type = %d", objectType));
        if (offerIds != null) {
            query.append(" AND _id IN (").append(idList(offerIds)).append(')');
        }
        if (excludeIds != null) {
            query.append(" AND _id NOT IN (").append(idList(excludeIds)).append(')');
        }
        return query.toString();
    }

    private static String idList(int[] ids) {
        StringBuilder list = new StringBuilder();
        for (int id : ids) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(id);
        }
        return list.toString();
    }
}
