/*
 * Starts a camera auto-focus on each click, but only while the activity reports an active preview,
 * since the Camera API only supports auto-focus during preview.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.view.View;

class AutoFocusClickListener implements View.OnClickListener {
    final PhotoFrameTakeActivity activity;

    AutoFocusClickListener(PhotoFrameTakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.previewing) {
            activity.camera.autoFocus(new AutoFocusCallbackListener(this));
        }
    }

}
