package com.allevan.android.goevent.modules.base.discover;

/**
 * A posted callback that asks the fragment to refresh, so that the period is worked out again
 * (the festival may have started or ended since the last load).
 */
class DiscoverRefreshRunnable implements Runnable {
	final DiscoverFragment fragment;

	DiscoverRefreshRunnable(DiscoverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.startRefresh();
	}
}
