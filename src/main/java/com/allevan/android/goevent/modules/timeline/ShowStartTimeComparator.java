package com.allevan.android.goevent.modules.timeline;

import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;

import java.util.Comparator;
import java.util.Date;

class ShowStartTimeComparator implements Comparator<GODatabaseHashMap> {

    final TimelineAdapter adapter;

    ShowStartTimeComparator(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(GODatabaseHashMap show1, GODatabaseHashMap show2) {

        Date showStart1 = show1.getDatetime("ShowDateTimeStart");
        Date showStart2 = show2.getDatetime("ShowDateTimeStart");

        // Shows without a start time are placed after all timed shows and keep their relative
        // place among themselves.
        if (showStart1 == null || showStart2 == null) {
            return showStart1 == null ? (showStart2 == null ? 0 : 1) : -1;
        } else {
            return showStart1.compareTo(showStart2);
        }
    }
}
