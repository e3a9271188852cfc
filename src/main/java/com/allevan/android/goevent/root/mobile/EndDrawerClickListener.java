/*
 * Toggles the end-side drawer on click and always hides the streaming popup view.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.Gravity;
import android.view.View;

class EndDrawerClickListener implements View.OnClickListener {
    final MainMobileActivity activity;

    EndDrawerClickListener(MainMobileActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.toggleDrawer(Gravity.END);
        activity.streamingPopupView.setVisibility(View.INVISIBLE);
    }
}
