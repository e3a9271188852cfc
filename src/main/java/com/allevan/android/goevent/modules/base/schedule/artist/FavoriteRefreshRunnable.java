/*
 * Redraws the artist list after a favorite change, and skips the redraw when the fragment has lost
 * its activity or has no adapter yet.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

class FavoriteRefreshRunnable implements Runnable {
    final ArtistsListFragment fragment;

    FavoriteRefreshRunnable(ArtistsListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() != null && this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
    }

}
