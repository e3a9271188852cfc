/*
 * Stops MusicRecommenderService and finishes the analysis with true, but only while the fragment
 * is attached to an activity; otherwise it does nothing.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Intent;

class StopServiceRunnable implements Runnable
{
	final MusicRecommenderAnalysisFragment fragment;
	
	StopServiceRunnable(MusicRecommenderAnalysisFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		if(fragment.getActivity() != null)
		{
			fragment.getActivity().stopService(new Intent(fragment.getContext(), MusicRecommenderService.class));
			fragment.finishAnalysis(true);
		}
	}
}
