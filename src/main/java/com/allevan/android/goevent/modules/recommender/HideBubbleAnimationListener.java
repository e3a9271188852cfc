/*
 * Hides the bubble only after its shrink animation ends, so it stays VISIBLE while it animates. It
 * then becomes INVISIBLE, which keeps its layout space; start and repeat events are ignored.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;
import android.view.animation.Animation;

class HideBubbleAnimationListener implements Animation.AnimationListener
{
	final BubbleToggleClickListener parent;
	
	HideBubbleAnimationListener(BubbleToggleClickListener parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		parent.fragment.bubbleView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
