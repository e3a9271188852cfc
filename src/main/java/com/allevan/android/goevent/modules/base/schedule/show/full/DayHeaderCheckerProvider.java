/*
 * Supplies the schedule list with a day-header checker that groups rows by the cursor's RefDate
 * column, labeling each group with the EEEdMMMM day format from GCDateUtils.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.list.DayHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

final class DayHeaderCheckerProvider implements GOSortOrderView.HeaderCheckerProvider {

    @Override
    public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
        return new DayHeaderChecker(cursor, "RefDate", GCDateUtils.DateFormat.EEEdMMMM);
    }
}
