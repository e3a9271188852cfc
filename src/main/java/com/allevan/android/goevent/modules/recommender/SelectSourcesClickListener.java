/*
 * Handles the first press of the button. It switches the button to its continue step, then shows
 * the source bubble, positions it above the button and logs a select_sources_button event.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

class SelectSourcesClickListener implements View.OnClickListener
{
	final MusicRecommenderWelcomeFragment fragment;
	
	SelectSourcesClickListener(MusicRecommenderWelcomeFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		fragment.recommenderButton.setOnClickListener(fragment.continueClickListener);
		// Disabled when neither source is checked; SourceCheckedChangeListener keeps this up to
		// date.
		fragment.recommenderButton.setEnabled(fragment.favoritesCheckBox.isChecked() || fragment.facebookCheckBox.isChecked());

        fragment.recommenderButton.setText(GOTextManager.from(fragment.getContext()).getString(104402));

        // Set VISIBLE before animating; BubbleToggleClickListener relies on this visibility to
        // tell that the bubble is open.
        fragment.bubbleView.setVisibility(View.VISIBLE);
		fragment.bubbleView.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), R.anim.grow_fade_in_center));

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.bubbleView.getLayoutParams();

		// Puts the bubble's bottom at the button's top and centres it over the button's width. For
		// example, a 600 px button and a 400 px bubble give a left margin of 100.
		params.topMargin = fragment.recommenderButton.getTop() - fragment.bubbleView.getHeight();
		params.leftMargin = (fragment.recommenderButton.getWidth() - fragment.bubbleView.getWidth()) / 2;

		fragment.bubbleView.setLayoutParams(params);

		GOMetricsManager.from(fragment.getContext()).sendEvent("feature_musicrecommender",
                "select_sources_button", null, null);
	}
}
