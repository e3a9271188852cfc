/*
 * Toggles the What's On popup centered under the tapped button and hides the streaming sponsor
 * popup.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

import com.allevan.android.goevent.R;

class WhatsOnClickListener implements View.OnClickListener {

	final MainMobileActivity activity;

	WhatsOnClickListener(MainMobileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        // Example: button left 200 and width 120 give center x = 200 + 60 = 260.
        activity.popupHelper.togglePopup(R.id.popup_whatson, v.getLeft() + (v.getWidth() / 2));
        activity.streamingPopupView.setVisibility(View.INVISIBLE);
	}

}
