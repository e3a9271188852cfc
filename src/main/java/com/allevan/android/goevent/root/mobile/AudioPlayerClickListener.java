/*
 * Opens or closes the audio player popup when its nav-bar button is tapped, placing the popup from
 * the button's size and the bar's right edge.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

import com.allevan.android.goevent.R;

class AudioPlayerClickListener implements View.OnClickListener {

	final MainMobileActivity activity;

	AudioPlayerClickListener(MainMobileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		View navBar = (View) v.getParent();
		// Example: bar right edge 1080 and button width 100 give popupX = 1080 - 100 - 50 = 930.
		int popupX = navBar.getRight() - v.getWidth() - (v.getWidth() / 2);

		activity.popupHelper.togglePopup(R.id.popup_audio_player, popupX);
	}

}
