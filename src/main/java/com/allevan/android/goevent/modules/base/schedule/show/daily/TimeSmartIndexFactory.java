/*
 * Supplies the time sort order's smart index: for each cursor it builds an HourSmartIndexFinder
 * over the ShowDateStart and ShowTimeStart columns. It passes the current time, taken when the
 * cursor arrives.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.Date;

final class TimeSmartIndexFactory implements GOSortOrderView.SmartIndexFactory {

    @Override
    public SmartIndexFinder<?> createSmartIndex(final Cursor cursor) {
        return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
    }
}
