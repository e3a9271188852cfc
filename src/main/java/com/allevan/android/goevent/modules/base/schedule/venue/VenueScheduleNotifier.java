/*
 * Runnable that refreshes the fragment's list adapter when it runs.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.widget.BaseAdapter;

final class VenueScheduleNotifier implements Runnable {
  final VenueScheduleListFragment fragment;

  @Override
  public final void run() {
    // The adapter is read when run, not when created, and is skipped if none is set yet.
    BaseAdapter adapter = this.fragment.mAdapter;
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }

  }

  VenueScheduleNotifier(VenueScheduleListFragment fragment) {
    this.fragment = fragment;
  }
}
