/*
 * Puts the welcome screen back to its first step when the root view is tapped while the source
 * bubble is showing. The button gets its start label and start listener again, and the bubble
 * shrinks out. HideBubbleAnimationListener hides the bubble once that animation ends.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

class BubbleToggleClickListener implements View.OnClickListener
{
	final MusicRecommenderWelcomeFragment fragment;
	
	BubbleToggleClickListener(MusicRecommenderWelcomeFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		// Taps while the bubble is not visible do nothing, so this only undoes what
		// SelectSourcesClickListener set up.
		if (fragment.bubbleView.getVisibility() == View.VISIBLE)
		{
            fragment.recommenderButton.setText(GOTextManager.from(fragment.getContext()).getString(104406));
			fragment.recommenderButton.setOnClickListener(fragment.startClickListener);
			// Re-enabled because the select step may have disabled the button when no source was
			// checked.
			fragment.recommenderButton.setEnabled(true);

			Animation animHide = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.shrink_fade_out_center);
			animHide.setAnimationListener(new HideBubbleAnimationListener(this));
			// The bubble stays VISIBLE until the animation ends, so a second tap during the shrink
			// passes the check again and restarts it.
			fragment.bubbleView.startAnimation(animHide);
		}
	}
}
