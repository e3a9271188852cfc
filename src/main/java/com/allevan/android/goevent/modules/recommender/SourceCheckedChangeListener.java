/*
 * On any change to either checkbox, recomputes the button's enabled state from both boxes, so the
 * button is enabled only while at least one source is checked.
 */
package com.allevan.android.goevent.modules.recommender;

import android.widget.CompoundButton;

class SourceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final MusicRecommenderWelcomeFragment fragment;
	
	SourceCheckedChangeListener(MusicRecommenderWelcomeFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		fragment.recommenderButton.setEnabled(fragment.favoritesCheckBox.isChecked() || fragment.facebookCheckBox.isChecked());
	}
}
