package com.allevan.android.goevent.modules.base.discover;

/**
 * A posted callback that asks the fragment to schedule its next refresh.
 */
class DiscoverRefreshRunnable implements Runnable {
	final DiscoverFragment fragment;

	DiscoverRefreshRunnable(DiscoverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.scheduleRefresh();
	}
}
