/*
 * Turns each checked-button change in a GOSortOrderView into its sort order item and passes it to
 * the view's SortOrderChangeListener.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.widget.RadioGroup;

class SortOrderCheckListener implements RadioGroup.OnCheckedChangeListener {
    final GOSortOrderView sortOrderView;

    SortOrderCheckListener(GOSortOrderView sortOrderView) {
        this.sortOrderView = sortOrderView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Needs a listener set through setSortOrderChangeListener; a checked id of -1 yields a
        // null item.
        sortOrderView.sortOrderChangeListener.onSelectSortOrder(
                sortOrderView.sortOrderItems.get(checkedId));
    }
}
