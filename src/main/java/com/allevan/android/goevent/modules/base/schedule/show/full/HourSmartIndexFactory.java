/*
 * Supplies the schedule list with an hour-based smart index built from the ShowDateStart and
 * ShowTimeStart columns, with the current time taken when the finder is created.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.Date;

final class HourSmartIndexFactory implements GOSortOrderView.SmartIndexFactory {

    @Override
    public SmartIndexFinder<?> createSmartIndex(Cursor cursor) {
        return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
    }
}
