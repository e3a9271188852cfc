package com.allevan.android.goevent.modules.recommender;

import android.view.View;

/**
 * Starts the recommender again from the results screen.
 */
class RestartClickListener implements View.OnClickListener {

	final MusicRecommenderResultsFragment fragment;

	RestartClickListener(MusicRecommenderResultsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.restart();
	}
}
