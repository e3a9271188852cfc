/*
 * Provides the section header checker for the title sort; it reads the TitleOrder column, so
 * headers follow the same lowercase, "the "-stripped value the rows are ordered by.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.list.AlphaHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

final class TitleHeaderCheckerProvider implements GOSortOrderView.HeaderCheckerProvider{
    TitleHeaderCheckerProvider() {
        super();
    }

    @Override
    public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
        return new AlphaHeaderChecker(cursor, "TitleOrder");
    }
}
