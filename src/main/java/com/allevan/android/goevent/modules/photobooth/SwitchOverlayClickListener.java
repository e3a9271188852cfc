/*
 * Forwards each click on its view to the activity's overlay-switch handler, passing along the
 * clicked view.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.view.View;

class SwitchOverlayClickListener implements View.OnClickListener {
    final PhotoFrameTakeActivity activity;

    SwitchOverlayClickListener(PhotoFrameTakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSwitchOverlay(v);
    }

}
