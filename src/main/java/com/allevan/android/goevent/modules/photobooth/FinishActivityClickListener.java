/*
 * Closes the photo-taking activity when any button of the dialog it is attached to is pressed; the
 * button index is ignored.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final PhotoFrameTakeActivity activity;

    FinishActivityClickListener(PhotoFrameTakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
