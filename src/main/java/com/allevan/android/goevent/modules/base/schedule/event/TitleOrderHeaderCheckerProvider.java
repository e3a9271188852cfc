/*
 * Supplies section headers for the title sort order: an AlphaHeaderChecker over the TitleOrder
 * column. Headers therefore follow the lowercased key without a leading "the ", not the raw title.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.list.AlphaHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

final class TitleOrderHeaderCheckerProvider implements GOSortOrderView.HeaderCheckerProvider {

    @Override
    public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
        return new AlphaHeaderChecker(cursor, "TitleOrder");
    }
}
