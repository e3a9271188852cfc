/*
 * Opens the music recommender in a modal fragment activity: the results screen when a stored flag
 * says results exist, the welcome screen otherwise.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Intent;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;

/**
 * Opens the Music Recommender module from menu.
 */
class MusicRecommenderClickListener extends GCSingleClickListener {
	final GORightMenuSubFragment fragment;

	MusicRecommenderClickListener( GORightMenuSubFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onSingleClick( View view ) {
		// Reads the preferences file named goevent through the secure preferences wrapper for the
		// host activity.
		SecureSharedPreferences sp = new SecureSharedPreferences("goevent", fragment.getActivity());
		Intent intent;
		// Defaults to false, so a missing key, as before any results have been saved, leads to the
		// welcome screen.
		if (sp.getBoolean(GOUtils.getMusicRecommenderHasResults(), false)) {
			intent = FeatureHelper.createModalFragmentActivity(fragment.getActivity(), MusicRecommenderResultsFragment.class);
		} else {
			intent = FeatureHelper.createModalFragmentActivity(fragment.getActivity(), MusicRecommenderWelcomeFragment.class);
		}

		fragment.startActivity( intent );
	}
}
