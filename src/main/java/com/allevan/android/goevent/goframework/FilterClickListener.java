/*
 * On click, hands the fragment its currently selected filter if one is set, and otherwise the
 * filter list given at construction.
 */
package com.allevan.android.goevent.goframework;

import android.view.View;

import com.allevan.android.goevent.goframework.filter.GOFilterList;

class FilterClickListener implements View.OnClickListener {

    final GOScheduleListFragment fragment;
    final GOFilterList list;

    FilterClickListener(GOScheduleListFragment fragment, GOFilterList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // selectedFilter is read at click time, not when the listener is built, so a later
        // selection takes effect without creating a new listener.
        if (fragment.selectedFilter != null)
            fragment.onFilterClick(fragment.selectedFilter);
        else
            fragment.onFilterClick(list);
    }

}
