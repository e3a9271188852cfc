/*
 * Forwards each click on its view to the activity's camera-switch handler, passing along the
 * clicked view.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.view.View;

class SwitchCameraClickListener implements View.OnClickListener {
    final PhotoFrameTakeActivity activity;

    SwitchCameraClickListener(PhotoFrameTakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSwitchCamera(v);
    }

}
