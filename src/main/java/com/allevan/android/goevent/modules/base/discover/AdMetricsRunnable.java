/*
 * When run, reports one view of the ad at a list position to the metrics manager as a path, so
 * position 5 is sent as "/ad/5".
 */
package com.allevan.android.goevent.modules.base.discover;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.Locale;

class AdMetricsRunnable implements Runnable {
	final DiscoverAdapter adapter;
	final int position;

	AdMetricsRunnable(DiscoverAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		GOMetricsManager.from(adapter.context).sendView(String.format(Locale.US, "/ad/%s", String.valueOf(position)));
	}
}
