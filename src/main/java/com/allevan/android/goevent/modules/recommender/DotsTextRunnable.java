/*
 * Applies the dots text chosen by DotsAnimationTask when the dots view runs this posted task on
 * the UI thread, not on the timer thread.
 */
package com.allevan.android.goevent.modules.recommender;

class DotsTextRunnable implements Runnable
{
	final DotsAnimationTask task;
	final String text;
	
	DotsTextRunnable(DotsAnimationTask task, String text)
	{
		this.task = task;
		this.text = text;
	}

	@Override
	public void run()
	{
		task.fragment.trailingDots.setText(text);
	}
}
