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

        // A show without a start time compares equal to any other show and keeps its relative
        // place.
        if (showStart1 == null || showStart2 == null) {
            return 0;
        } else {
            return showStart1.compareTo(showStart2);
        }
    }
}
