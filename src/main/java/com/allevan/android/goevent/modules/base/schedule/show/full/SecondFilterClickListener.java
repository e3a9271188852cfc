/*
 * Click listener that applies the fragment's second filter list, so the fragment must hold at
 * least two lists.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.view.View;

class SecondFilterClickListener implements View.OnClickListener {
    final ShowsFullListFragment fragment;

    SecondFilterClickListener(ShowsFullListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onFilterClick(fragment.filters.get(1));
    }
}
