/*
 * Redraws the events list after a favorite change. It does nothing when the fragment has no
 * activity or no adapter yet, such as after it detaches or before the first load.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

final class FragmentRefreshRunnable implements Runnable {

    final EventsListFragment fragment;

    FragmentRefreshRunnable(EventsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(!(fragment.getActivity() == null) && !(fragment.mAdapter == null)) {
            fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
