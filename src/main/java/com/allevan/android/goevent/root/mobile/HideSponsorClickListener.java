/*
 * Hides the streaming sponsor popup on tap by making it invisible, which keeps its place in the
 * layout.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

class HideSponsorClickListener implements View.OnClickListener {

    final MainMobileActivity activity;

    HideSponsorClickListener(MainMobileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.streamingPopupView.setVisibility(View.INVISIBLE);
    }

}
