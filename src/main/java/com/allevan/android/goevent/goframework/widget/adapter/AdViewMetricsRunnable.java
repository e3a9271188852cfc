/*
 * Runnable, posted with a delay by the ad adapter, that records a view of the adapter's current ad
 * as "/ad/<id>" with the metrics manager.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.Locale;

class AdViewMetricsRunnable implements Runnable {
	final GOAdSimpleArrayAdapter adapter;

	AdViewMetricsRunnable(GOAdSimpleArrayAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		if (adapter.ad != null) {
			GOMetricsManager
			    .from(adapter.getContext())
			    .sendView(String.format(Locale.US, "/ad/%s", String.valueOf(adapter.ad.getId())));
		}
	}
}
