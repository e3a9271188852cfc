package com.allevan.android.goevent.goframework.widget;

import android.content.Context;

/**
 * The favourite star alone, for the cells of the timeline.
 */
public class GOListViewCellFavoriteTimeline extends GOListViewCellFavorite {

    public GOListViewCellFavoriteTimeline(Context context) {
        super(context);
        showAccessoryOnly();
    }
}
