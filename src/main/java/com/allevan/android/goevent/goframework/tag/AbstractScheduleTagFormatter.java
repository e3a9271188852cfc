package com.allevan.android.goevent.goframework.tag;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

/**
 * A schedule list's tag filter: the tag the user picked, if any.
 */
public abstract class AbstractScheduleTagFormatter {

    /**
     * Told once the formatter's tags are loaded, from within the formatter's constructor.
     */
    public interface OnTagFormatterListener {
        void onTagFormatterInitialized(ListTagFormatter formatter);
    }

    private GOTagManager.Tag currentTag;

    /**
     * Null when no tag is picked.
     */
    public GOTagManager.Tag getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(GOTagManager.Tag currentTag) {
        this.currentTag = currentTag;
    }
}
