/*
 * Applies a favorite change to whichever view of the fragment is showing. In timeline mode it
 * refreshes the list adapter if there is one, re-attaches and refreshes the timeline adapter, and
 * updates its date display. In list mode, when attached and holding an adapter, it refreshes the
 * list and, if present, the timeline.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import com.allevan.android.goevent.modules.timeline.TimelineAdapter;

class FavoriteChangeRunnable implements Runnable {
    final BaseShowsListFragment fragment;

    FavoriteChangeRunnable(BaseShowsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.mTimelineVisible && fragment.timelineRecycler != null && fragment.timelineAdapter != null) {
            if (fragment.mAdapter != null) {
                fragment.mAdapter.notifyDataSetChanged();
            }
            // Setting the same adapter again makes the recycler rebind every visible timeline
            // view.
            fragment.timelineRecycler.setAdapter(fragment.timelineAdapter);
            fragment.timelineRecycler.getAdapter().notifyDataSetChanged();
            ((TimelineAdapter)fragment.timelineRecycler.getAdapter()).updateTimelineViewDateDisplay();
        } else if (fragment.getActivity() != null && fragment.mAdapter != null){
            fragment.mAdapter.notifyDataSetChanged();
            if (fragment.timelineRecycler != null && fragment.timelineAdapter != null) {
                fragment.timelineRecycler.setAdapter(fragment.timelineAdapter);
                fragment.timelineRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
