/*
 * Click handler that closes the photo-send activity without starting any upload.
 */
package com.allevan.android.goevent.modules.photos;

import android.view.View;

class PhotoSendCancelListener implements View.OnClickListener {
    final PhotoSendActivity activity;

    PhotoSendCancelListener(PhotoSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
