/*
 * Animation listener that takes the activity's favorite star view out of the layout, using GONE,
 * once its animation ends; the other callbacks keep the base class behavior.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;
import android.view.animation.Animation;

import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;

class HideProgressAnimationListener extends SimpleAnimationListener
{
	final MainMobileActivity	activity;

	HideProgressAnimationListener( MainMobileActivity mainMobileActivity )
	{
		this.activity = mainMobileActivity;
	}

	@Override
	public void onAnimationEnd( Animation animation )
	{
		activity.favoriteStar.setVisibility(View.GONE);
	}
}
