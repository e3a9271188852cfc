/*
 * Handles the button's second press: it logs the chosen sources, then starts Facebook login if
 * that box is checked, or else opens the analysis screen directly.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;

class ContinueClickListener implements View.OnClickListener
{
	final MusicRecommenderWelcomeFragment fragment;
	
	ContinueClickListener(MusicRecommenderWelcomeFragment parent)
	{
		this.fragment = parent;
	}
	
	@Override
	public void onClick(View v)
	{
		fragment.sendMetrics();
		
		if (fragment.facebookCheckBox.isChecked())
		{
			fragment.loginFacebook();
		}
		else
		{
			fragment.openAnalysis();	
		}
	}
}
