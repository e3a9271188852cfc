/*
 * Produces the smart index finder for the venue schedule list from a cursor, using the
 * ShowDateStart and ShowTimeStart columns.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class HourSmartIndexFactory implements GOSortOrderView.SmartIndexFactory {
  public static final HourSmartIndexFactory INSTANCE = new HourSmartIndexFactory();

  HourSmartIndexFactory() {
  }

  @NotNull
  @Override
  public final HourSmartIndexFinder createSmartIndex(Cursor cursor) {
    // The reference time is taken with new Date() on every call, so each finder uses the moment it
    // was built.
    return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
  }
}
