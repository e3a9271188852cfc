/*
 * Click listener that applies the fragment's first filter list, which must exist when clicked.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.view.View;

class FirstFilterClickListener implements View.OnClickListener {
    final ShowsFullListFragment fragment;

    FirstFilterClickListener(ShowsFullListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onFilterClick(fragment.filters.get(0));
    }
}
