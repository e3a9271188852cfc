/*
 * Redraws the maps list when posted from MapsListFragment.onMapUpdated, by notifying the
 * fragment's current adapter that its data changed.
 */
package com.allevan.android.goevent.modules.base.maplist;

/* package */ class MapsRefreshRunnable implements Runnable {


  final MapsListFragment fragment;
  MapsRefreshRunnable(final MapsListFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    fragment.adapter.notifyDataSetChanged();
  }
}
