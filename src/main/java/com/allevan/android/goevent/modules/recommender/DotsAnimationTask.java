/*
 * Runs on a timer thread and cycles the trailing-dots text from empty to ".", "..", "..." and back
 * to empty. Each new text is posted to the dots view so the change happens on the UI thread.
 */
package com.allevan.android.goevent.modules.recommender;

import java.util.TimerTask;

class DotsAnimationTask extends TimerTask
{
	final MusicRecommenderAnalysisFragment fragment;
	
	DotsAnimationTask(MusicRecommenderAnalysisFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		int length = fragment.trailingDots.getText().length();
		
		String text;
		
		// Any length above 2, such as "...", wraps back to the empty string.
		switch(length)
		{
			case 0:
			{
				text = ".";
				break;
			}
			case 1:
			{
				text = "..";
				break;
			}
			case 2:
			{
				text = "...";
				break;
			}
			default:
			{
				text = "";
				break;
			}
		}
		
		fragment.trailingDots.post(new DotsTextRunnable(this, text));
	}
}
