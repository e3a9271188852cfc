/*
 * Supplies the venue sort order's section headers: for each cursor it builds a
 * FormatterHeaderChecker keyed on the VenueId column, with labels read from VenueTitle. It is
 * paired with the venue ordering, which sorts rows by venue first.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.FormatterHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

final class VenueHeaderCheckerProvider implements GOSortOrderView.HeaderCheckerProvider {

    @Override
    public HeaderChecker<?> getHeaderChecker(final Cursor cursor) {
        final FormatterHeaderChecker headerChecker = new FormatterHeaderChecker(cursor, "VenueId",
                new CursorSimpleStringFormatter("VenueTitle"));
        return headerChecker;
    }
}
