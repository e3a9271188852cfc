/*
 * Supplies the venue schedule list with a day header checker built over a cursor, keyed on the
 * ShowDateStart column and formatted with the EEEdMMMM date pattern.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.list.DayHeaderChecker;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import org.jetbrains.annotations.NotNull;

final class DayHeaderCheckerProvider implements GOSortOrderView.HeaderCheckerProvider {
  public static final DayHeaderCheckerProvider INSTANCE = new DayHeaderCheckerProvider();

  DayHeaderCheckerProvider() {
  }

  @NotNull
  @Override
  public final DayHeaderChecker getHeaderChecker(Cursor cursor) {
    // A new checker is made on each call, bound to the cursor passed in.
    return new DayHeaderChecker(cursor, "ShowDateStart", GCDateUtils.DateFormat.EEEdMMMM);
  }
}
