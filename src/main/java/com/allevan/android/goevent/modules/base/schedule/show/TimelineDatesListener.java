/*
 * Waits on the background date loader for the timeline: once dates arrive it recomputes timeline
 * offsets, which onTimelineFinishedFirstLoad had to defer.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

import java.util.List;

class TimelineDatesListener implements GODateManager.BackgroundDatesLoader.DateLoaderListener {
    final BaseShowsListFragment fragment;

    TimelineDatesListener(BaseShowsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDatesLoaded(List<DateInfo> dateInfoList) {
        fragment.refreshTimelineOffsets();
    }
}
