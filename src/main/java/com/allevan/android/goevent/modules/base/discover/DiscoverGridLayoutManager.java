package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The discover grid's layout manager: a vertical grid whose span sizes come from
 * WideCellSpanSizeLookup.
 */
class DiscoverGridLayoutManager extends GridLayoutManager {

    DiscoverGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
