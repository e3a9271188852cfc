/*
 * Wraps a finishAnalysis call with a fixed visible flag so the call can be posted and run later.
 */
package com.allevan.android.goevent.modules.recommender;

class UpdateStateRunnable implements Runnable
{
	final MusicRecommenderAnalysisFragment fragment;
	final boolean visible;
	
	UpdateStateRunnable(MusicRecommenderAnalysisFragment fragment, boolean visible)
	{
		this.fragment = fragment;
		this.visible = visible;
	}

	@Override
	public void run()
	{
		fragment.finishAnalysis(visible);
	}
}
